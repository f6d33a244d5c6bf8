/*
 * Holds the single BalanceReconciliationDetail a reconciliation or query service's parse builds
 * from the bank's reply.
 */
package kd.ebg.aqap.business.balancereconciliation.bank;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The reconciliation with what the bank answered.
 */
public class EBBankBalanceReconciliationResponse extends EBBankResponse {

    /**
     * Stays null when the no-argument constructor is used and nothing sets it.
     */
    private BalanceReconciliationDetail detail;

    public EBBankBalanceReconciliationResponse() {
    }

    public EBBankBalanceReconciliationResponse(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }

    public BalanceReconciliationDetail getDetail() {
        return detail;
    }

    public void setDetail(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }
}
