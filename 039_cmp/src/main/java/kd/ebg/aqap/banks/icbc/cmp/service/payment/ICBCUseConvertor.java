/*
 * Validates a payment's purpose before the payment is routed, and tells whether the payment's
 * chosen implementation class is one of the four individual (private) payment classes. checkUse
 * throws a localized service exception on the first rule that fails, and uses isIndividualImpl for
 * its last rule.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individual.PAYPERIndividualPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew.IndividualNewPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew.PAYPERIndividualNewPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.BusTypeUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class ICBCUseConvertor {
    /**
     * Rules are checked in order. The purpose code must equal "-1" ignoring case. The purpose text
     * may hold at most 10 characters, so 11 Chinese characters fail. For individual
     * implementations the text must also be a key of BusTypeUtils.busTypeMap. A null purpose text
     * fails with a NullPointerException at the length check.
     */
    static void checkUse(PaymentInfo payAdvice) throws EBBaseException {
        String reason = payAdvice.getUseCn();
        if (!"-1".equalsIgnoreCase(payAdvice.getUseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("尚未实现付款用途统一编号%s。", "ICBCUseConvertor_8", "ebg-aqap-banks-icbc-cmp", new Object[0]), payAdvice.getUseCode()));
        }
        if (payAdvice.getUseCn().length() > 10) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("付款用途错误：%s。工行推广版要求付款用途长度不超过10个字。", "ICBCUseConvertor_6", "ebg-aqap-banks-icbc-cmp", new Object[0]), payAdvice.getUseCn()));
        }
        if (isIndividualImpl(payAdvice) &&
                !BusTypeUtils.getInstance().busTypeMap.containsKey(reason))
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("错误的对私付款用途：%1$s。在工行推广版中，对私付款用途必须为%2$s之一。", "ICBCUseConvertor_7", "ebg-aqap-banks-icbc-cmp", new Object[0]), new Object[] { reason, BusTypeUtils.busTypeMap }));
    }

    /**
     * Compares the stored implementation class name case-insensitively against the four individual
     * classes; a null name matches none and gives false.
     */
    public static boolean isIndividualImpl(PaymentInfo paymentInfo) {
        if (!IndividualPayImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName()) &&
                !PAYPERIndividualPayImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName()) &&
                !PAYPERIndividualNewPayImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName()) &&
                !IndividualNewPayImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName()))
            return false;
        return true;
    }
}
