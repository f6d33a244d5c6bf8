package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;

/**
 * Available balance of a virtual cash-pool account: asked with QFACCTMEAS (the liquidity product's
 * account limit query), which field is taken being the bank property icbc_cmp_AvailableBalanceType.
 */
public class CashPoolBalanceUtil {

    public static void queryAvailableBalance(BalanceInfo balanceInfo, String accNo) {
        new QFACCTMEASImpl().queryAvailableBalance(balanceInfo, accNo);
    }
}
