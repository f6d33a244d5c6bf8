/*
 * Supplies the framework with the detail sequence ID for CIB payments by delegating each call to
 * Sequence.gen18Sequence, along with a localized description. The developer and business code are
 * left null. The class holds no state, so one instance can serve any number of calls.
 */
package kd.ebg.aqap.banks.cib.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;

/**
 * Detail serials of CIB payments (the client reference TRNUID/CLIENTREF of a transfer): an
 * 18-character sequence.
 */
public class CIB_DC_BankDetailSeqIdCreator implements IBankDetailSeqIDCreator {

    @Override
    public String getBankDetailSeqID() {
        return Sequence.gen18Sequence();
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
        return ResManager.loadKDString("兴业银行流水号生成器。", "CIB_DC_BankDetailSeqIdCreator_0", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
