package kd.ebg.aqap.banks.citic.dc.services;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Finds the payment a bank record is about.
 */
public class PaymentInfosUtil {

    /**
     * The first payment to the account and name whose amount equals the record's amount (compared
     * as numbers, so "100" and "100.00" match); null when none does or the amount is not a number.
     */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> paymentInfos, String accNo, String accName, String amount) {
        if (paymentInfos == null || StringUtils.isEmpty(amount)) {
            return null;
        }
        BigDecimal value;
        try {
            value = new BigDecimal(amount.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        for (PaymentInfo info : paymentInfos) {
            if (info.getIncomeAccNo() != null && info.getIncomeAccNo().equals(accNo)
                    && info.getIncomeAccName() != null && info.getIncomeAccName().equals(accName)
                    && info.getAmount() != null && info.getAmount().compareTo(value) == 0) {
                return info;
            }
        }
        return null;
    }
}
