/*
 * Sends each balance reconciliation in a request to the bank separately.
 * ReconciliationMethods.each calls the lambda once per detail. The lambda builds a bank request
 * whose header carries the context's account and the detail's currency. It sends that request
 * through the IBalanceReconciliation class picked for it.
 */
package kd.ebg.aqap.business.balancereconciliation.method;

import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "balanceReconciliation": sends each reconciliation through the bank's IBalanceReconciliation
 * service.
 */
public class BalanceReconciliationMethod extends EBServiceMethod<BalanceReconciliationRequest, BalanceReconciliationResponse> {

    @Override
    public BalanceReconciliationResponse executeClientRequest(BalanceReconciliationRequest request, EBContext context) {
        // Resolved once before the loop, so an unregistered bank version throws outside each's
        // per-detail catch and fails the whole request.
        BankVersion bank = BankServices.bank(context);
        return ReconciliationMethods.each(request, detail -> {
            BankBalanceReconciliationRequest bankRequest = new BankBalanceReconciliationRequest();
            bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), context.getBankAcnt(), detail.getCurrency()));
            bankRequest.setDetail(detail);
            EBBankBalanceReconciliationResponse bankResponse = BankServices.pick(bank, IBalanceReconciliation.class, bankRequest).balanceReconciliation(bankRequest);
            // A null bank response makes each keep the detail exactly as it was sent.
            return bankResponse == null ? null : bankResponse.getDetail();
        });
    }
}
