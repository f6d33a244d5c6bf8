/*
 * Wraps the list BalanceMethod returns to the business system, history days first and then today,
 * inside a body that starts out non-null.
 */
package kd.ebg.aqap.business.balance.method;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The balances: one per account and day.
 */
public class BalanceResponse extends EBBankResponse {

    /**
     * BalanceMethod calls getBody on a new response and relies on this initial body; setBody(null)
     * would break that.
     */
    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        private List<BalanceInfo> balances = new ArrayList<>(0);

        public List<BalanceInfo> getBalances() {
            return balances;
        }

        public void setBalances(List<BalanceInfo> balances) {
            this.balances = balances;
        }
    }
}
