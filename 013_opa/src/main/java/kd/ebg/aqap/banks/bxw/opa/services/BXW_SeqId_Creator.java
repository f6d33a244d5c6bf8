package kd.ebg.aqap.banks.bxw.opa.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;

/**
 * Detail serials of this bank: the merchant order number of a transfer (mcht_no plus this serial
 * must stay within the platform's 32 characters), an 8-character sequence.
 */
public class BXW_SeqId_Creator implements IBankDetailSeqIDCreator {

    @Override
    public String getBankDetailSeqID() {
        return Sequence.gen8Sequence();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新网银行流水号生成器。", "BXW_SeqId_Creator_0", "ebg-aqap-banks-bxw-opa", new Object[0]);
    }
}
