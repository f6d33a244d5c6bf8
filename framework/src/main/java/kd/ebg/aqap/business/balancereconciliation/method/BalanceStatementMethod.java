/*
 * Asks the bank for one account's monthly balance statements over a month range. A single bank
 * request is built from the header, the account and the body's months. It is sent to the
 * IBalanceStatement class picked for it. The statements come back as the details of a
 * BalanceReconciliationResponse.
 */
package kd.ebg.aqap.business.balancereconciliation.method;

import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "balanceStatement": the header account's monthly balance statements, from the bank's
 * IBalanceStatement service.
 */
public class BalanceStatementMethod extends EBServiceMethod<BalanceStatementRequest, BalanceReconciliationResponse> {

    @Override
    public BalanceReconciliationResponse executeClientRequest(BalanceStatementRequest request, EBContext context) {
        // A null body is treated as one with no months, so both months reach the bank as null.
        BalanceStatementRequest.Body body = request.getBody() == null ? new BalanceStatementRequest.Body() : request.getBody();
        BankBalanceStatementRequest bankRequest = new BankBalanceStatementRequest();
        bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), context.getBankAcnt(), null));
        // The context's account wins; the header's account number is used only when the context
        // carries none.
        bankRequest.setAccNo(context.getBankAcnt() == null ? request.getHeader().getAccNo() : context.getBankAcnt().getAccNo());
        bankRequest.setStartMonth(body.getStartMonth());
        // A missing endMonth makes the range a single month, startMonth to startMonth.
        bankRequest.setEndMonth(body.getEndMonth() == null ? body.getStartMonth() : body.getEndMonth());
        EBBankBalanceStatementResponse bankResponse = BankServices.pick(BankServices.bank(context), IBalanceStatement.class,
                bankRequest).balanceStatement(bankRequest);
        BalanceReconciliationResponse response = new BalanceReconciliationResponse();
        // A null response or null detail list leaves the body's default empty list in place.
        if (bankResponse != null && bankResponse.getDetails() != null) {
            response.getBody().setDetails(bankResponse.getDetails());
        }
        return response;
    }
}
