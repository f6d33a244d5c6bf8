/*
 * Contract for sending a customer's reconciliation answer to a bank;
 * AbstractBalanceReconciliationImpl implements it by running its pack-send-parse doBiz.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Sends a balance reconciliation (the customer confirms the bank's monthly balances).
 */
public interface IBalanceReconciliation extends IBankService<BankBalanceReconciliationRequest, EBBankBalanceReconciliationResponse, BankBalanceReconciliationRequest> {

    /**
     * The response carries a BalanceReconciliationDetail built by the service's parse.
     */
    EBBankBalanceReconciliationResponse balanceReconciliation(BankBalanceReconciliationRequest request);
}
