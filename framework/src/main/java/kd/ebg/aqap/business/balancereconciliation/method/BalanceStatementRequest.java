/*
 * Body of the balanceStatement method: the first and last months, as yyyyMM, of the statements
 * wanted for the header account.
 */
package kd.ebg.aqap.business.balancereconciliation.method;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * A request for the header account's balance statements of the months from startMonth to endMonth
 * (yyyyMM).
 */
public class BalanceStatementRequest extends BankRequest {

    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        private String startMonth;
        /**
         * Optional: when null, BalanceStatementMethod ends the range at startMonth, asking for
         * that month only.
         */
        private String endMonth;

        public String getStartMonth() {
            return startMonth;
        }

        public void setStartMonth(String startMonth) {
            this.startMonth = startMonth;
        }

        public String getEndMonth() {
            return endMonth;
        }

        public void setEndMonth(String endMonth) {
            this.endMonth = endMonth;
        }
    }
}
