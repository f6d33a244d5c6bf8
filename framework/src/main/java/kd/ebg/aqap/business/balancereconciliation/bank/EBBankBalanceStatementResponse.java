/*
 * Holds the BalanceReconciliationDetail entries a statement service's parse builds from the bank's
 * reply.
 */
package kd.ebg.aqap.business.balancereconciliation.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The bank's balance statements, one per month.
 */
public class EBBankBalanceStatementResponse extends EBBankResponse {

    /**
     * Starts empty, but the list constructor or setDetails can put null here, so readers must
     * allow for it.
     */
    private List<BalanceReconciliationDetail> details = new ArrayList<>(0);

    public EBBankBalanceStatementResponse() {
    }

    public EBBankBalanceStatementResponse(List<BalanceReconciliationDetail> details) {
        this.details = details;
    }

    public List<BalanceReconciliationDetail> getDetails() {
        return details;
    }

    public void setDetails(List<BalanceReconciliationDetail> details) {
        this.details = details;
    }
}
