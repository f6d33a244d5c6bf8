package kd.ebg.aqap.banks.cmb.opa.service.payment;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * The business reference (yurref) a CMB request carries, marked on the payments as their KD flag
 * so that statement lines can be matched back to them.
 */
public class PaymentUtil {

    /**
     * One payment's reference: its bank detail sequence ID.
     */
    public static String getBankDetailSeqId(PaymentInfo paymentInfo) {
        kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankDetailSeqID(java.util.Collections.singletonList(paymentInfo));
        return paymentInfo.getBankDetailSeqId();
    }

    /**
     * A batch's reference: the bank batch sequence ID the payments share.
     */
    public static String getBankBatchSeqId(PaymentInfo[] paymentInfos) {
        for (PaymentInfo info : paymentInfos) {
            kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankBatchSeqID(info);
        }
        return paymentInfos[0].getBankBatchSeqId();
    }
}
