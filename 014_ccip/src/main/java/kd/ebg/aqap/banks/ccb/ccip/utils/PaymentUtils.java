package kd.ebg.aqap.banks.ccb.ccip.utils;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;

/**
 * Account kinds of the bank login: an account whose special account type (kept per account, the
 * "normal"/"caizi" choice that BankBusinessConfig offers) is "caizi" is a treasury (财资) account,
 * asked through the treasury variants of the balance and detail messages.
 */
public class PaymentUtils {

    public static boolean isCaiziAcnt(String accNo) {
        return accNo != null && "caizi".equalsIgnoreCase(BankPropertyConfig.getAccNoType(accNo));
    }
}
