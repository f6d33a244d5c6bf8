/*
 * Contract for asking about an earlier reconciliation; AbstractQueryBalanceReconciliationImpl
 * implements it through its pack-send-parse doBiz.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Asks the state of balance reconciliations.
 */
public interface IQueryBalanceReconciliation extends IBankService<BankQueryBalanceReconciliationRequest, EBBankQueryBalanceReconciliationResponse, BankQueryBalanceReconciliationRequest> {

    /**
     * The request names the earlier reconciliation by its BalanceReconciliationDetail; the answer
     * carries what parse built.
     */
    EBBankQueryBalanceReconciliationResponse queryBalanceReconciliation(BankQueryBalanceReconciliationRequest request);
}
