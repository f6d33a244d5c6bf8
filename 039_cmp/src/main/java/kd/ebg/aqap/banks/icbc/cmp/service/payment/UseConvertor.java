package kd.ebg.aqap.banks.icbc.cmp.service.payment;

import kd.ebg.aqap.banks.icbc.cmp.service.utils.BusTypeUtils;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.CommonUtils;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Use fields of ICBC payments: the business kind (BusType) of an individual batch and the use text
 * (UseCN) of a record.
 */
public class UseConvertor {

    /**
     * Payroll batches are kind 1; other individual batches take the kind of their use.
     */
    public static String convert2ICBCBusType(PaymentInfo paymentInfo) {
        if ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            return BusTypeUtils.BUS_TYPE_SALARY;
        }
        return BusTypeUtils.getInstance().getBusType(paymentInfo.getUseCn());
    }

    /**
     * The use text as the bank takes it: at most 20 GBK bytes. The individual interfaces
     * (PAYPER, PAYPERCOL) need a use the bank knows; an unknown one is sent as the first use of its
     * kind.
     */
    public static String convert2ICBCUseCn(PaymentInfo paymentInfo, String transCode) {
        String use = paymentInfo.getUseCn() == null ? "" : paymentInfo.getUseCn().trim();
        if (("PAYPER".equalsIgnoreCase(transCode) || "PAYPERCOL".equalsIgnoreCase(transCode))
                && !BusTypeUtils.busTypeMap.containsKey(use)) {
            String kind = convert2ICBCBusType(paymentInfo);
            for (java.util.Map.Entry<String, String> entry : BusTypeUtils.busTypeMap.entrySet()) {
                if (entry.getValue().equals(kind)) {
                    use = entry.getKey();
                    break;
                }
            }
        }
        return CommonUtils.substringChinese(use, 20);
    }
}
