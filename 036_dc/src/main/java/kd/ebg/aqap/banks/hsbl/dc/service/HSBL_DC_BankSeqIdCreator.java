package kd.ebg.aqap.banks.hsbl.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;

/**
 * Detail serials of HSBL payments (the paymentReference sent to the bank): "HS" and a
 * 16-digit sequence, within the bank's 18-character limit.
 */
public class HSBL_DC_BankSeqIdCreator implements IBankDetailSeqIDCreator {

    @Override
    public String getBankDetailSeqID() {
        return "HS" + Sequence.gen16Sequence();
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("恒生银行流水号生成器。", "HSBL_DC_BankSeqIdCreator_0", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
