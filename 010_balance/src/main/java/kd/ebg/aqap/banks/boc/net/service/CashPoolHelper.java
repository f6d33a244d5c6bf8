package kd.ebg.aqap.banks.boc.net.service;

import kd.ebg.aqap.banks.boc.net.BankBusinessConfig;

/**
 * Cash-pool accounts: their balances are not asked through the ordinary balance messages.
 */
public class CashPoolHelper {

    public static boolean isCashPoolAcnt(String accNo) {
        return accNo != null && BankBusinessConfig.isCashPoolAcnt(accNo);
    }
}
