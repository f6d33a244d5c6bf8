/*
 * Carries the balance list a parser builds; AbstractBalanceImpl's paging joins several of these
 * into one, and BalanceMethod reads only the list.
 */
package kd.ebg.aqap.business.balance.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The balances a bank gave: one per account and day.
 */
public class EBBankBalanceResponse extends EBBankResponse {

    /**
     * Starts empty, but either setter or the list constructor can put null here, which the paging
     * loop and BalanceMethod both treat as no balances.
     */
    private List<BalanceInfo> balances = new ArrayList<>(0);

    public EBBankBalanceResponse() {
    }

    public EBBankBalanceResponse(List<BalanceInfo> balances) {
        this.balances = balances;
    }

    public List<BalanceInfo> getBalances() {
        return balances;
    }

    public void setBalances(List<BalanceInfo> balances) {
        this.balances = balances;
    }
}
