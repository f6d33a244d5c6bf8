package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import kd.bos.dataentity.resource.ResManager;

/**
 * 代发其他单笔经办 (NTAGCAPY, N03020, one payment to an individual): OtherPaymentImpl with one payment a
 * message. PretreatmentImpl routes to it, so match is never used.
 */
public class OtherSinglePaymentImpl extends OtherPaymentImpl {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发其他单笔经办。", "OtherSinglePaymentImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }
}
