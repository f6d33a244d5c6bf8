/*
 * Derives prefixed serial numbers from a payment's detail or batch sequence id, setting the
 * payment's matching flag first, and decides whether a payment counts as a company payment.
 */
package kd.ebg.aqap.banks.cexim.dc.util;

import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentUtils {
    /**
     * 以明细流水号设置标识并返回带前缀的流水号
     */
    public static String getKD(PaymentInfo info) {
        PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
        return BizNoUtil.prefix_cont(info.getBankDetailSeqId());
    }

    public static String getKDByBatch(PaymentInfo info) {
        // Batch counterpart of getKD, keyed on the batch sequence id instead of the detail one.
        PaymentUtil.setKdFlagIDByBankBatchSeqID(info);
        return BizNoUtil.prefix_cont(info.getBankBatchSeqId());
    }

    public static boolean isCompany(PaymentInfo paymentInfo){
        // && binds tighter than ||: sub-type "company" is always true, "pay" only when not to an
        // individual, anything else false.
        return "company".equals(paymentInfo.getSubBizType()) || "pay".equals(paymentInfo.getSubBizType()) && !paymentInfo.is2Individual();
    }

}
