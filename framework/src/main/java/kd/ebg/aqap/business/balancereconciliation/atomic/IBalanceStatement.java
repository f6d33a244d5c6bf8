/*
 * Contract for fetching statements; AbstractBalanceStatementImpl implements it through its
 * pack-send-parse doBiz.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Fetches the bank's balance statements to reconcile.
 */
public interface IBalanceStatement extends IBankService<BankBalanceStatementRequest, EBBankBalanceStatementResponse, BankBalanceStatementRequest> {

    /**
     * Returns a list of BalanceReconciliationDetail, one per month the parser read.
     */
    EBBankBalanceStatementResponse balanceStatement(BankBalanceStatementRequest request);
}
