/*
 * Carries the one reconciliation detail that the bank's IQueryBalanceReconciliation service
 * answers with. QueryBalanceReconciliationMethod reads it through getDetail, and a null detail
 * makes the request's own detail stand in the result.
 */
package kd.ebg.aqap.business.balancereconciliation.bank;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The reconciliation with its state at the bank.
 */
public class EBBankQueryBalanceReconciliationResponse extends EBBankResponse {

    private BalanceReconciliationDetail detail;

    public EBBankQueryBalanceReconciliationResponse() {
    }

    public EBBankQueryBalanceReconciliationResponse(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }

    public BalanceReconciliationDetail getDetail() {
        return detail;
    }

    public void setDetail(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }
}
