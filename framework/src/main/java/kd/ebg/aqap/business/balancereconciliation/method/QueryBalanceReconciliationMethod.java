/*
 * Asks the bank for the current state of each reconciliation in a request. The bank version is
 * resolved once, then ReconciliationMethods.each runs the lambda per detail. Each call builds a
 * header with the detail's currency and queries the IQueryBalanceReconciliation class picked for
 * that request.
 */
package kd.ebg.aqap.business.balancereconciliation.method;

import kd.ebg.aqap.business.balancereconciliation.atomic.IQueryBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "queryBalanceReconciliation": the state of each reconciliation, from the bank's
 * IQueryBalanceReconciliation service.
 */
public class QueryBalanceReconciliationMethod extends EBServiceMethod<BalanceReconciliationRequest, BalanceReconciliationResponse> {

    @Override
    public BalanceReconciliationResponse executeClientRequest(BalanceReconciliationRequest request, EBContext context) {
        // Resolved before the loop, so an unregistered bank version fails the whole request rather
        // than marking details unknown.
        BankVersion bank = BankServices.bank(context);
        return ReconciliationMethods.each(request, detail -> {
            BankQueryBalanceReconciliationRequest bankRequest = new BankQueryBalanceReconciliationRequest();
            bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), context.getBankAcnt(), detail.getCurrency()));
            bankRequest.setDetail(detail);
            EBBankQueryBalanceReconciliationResponse bankResponse = BankServices.pick(bank, IQueryBalanceReconciliation.class, bankRequest).queryBalanceReconciliation(bankRequest);
            // A null bank response makes each return the detail unchanged.
            return bankResponse == null ? null : bankResponse.getDetail();
        });
    }
}
