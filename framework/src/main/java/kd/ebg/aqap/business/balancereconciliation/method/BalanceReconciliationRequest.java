/*
 * Request body shared by the balanceReconciliation and queryBalanceReconciliation methods: a list
 * of reconciliation details, each sent to the bank on its own.
 */
package kd.ebg.aqap.business.balancereconciliation.method;

import java.util.ArrayList;
import java.util.List;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * Balance reconciliations (the customer's answers to monthly statements), or those whose state is
 * asked.
 */
public class BalanceReconciliationRequest extends BankRequest {

    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        /**
         * Empty by default; if setDetails or setBody leaves null here, each answers with an empty
         * list instead of failing.
         */
        private List<BalanceReconciliationDetail> details = new ArrayList<>(0);

        public List<BalanceReconciliationDetail> getDetails() {
            return details;
        }

        public void setDetails(List<BalanceReconciliationDetail> details) {
            this.details = details;
        }
    }
}
