/*
 * Handles the "queryApply" key. It builds a bank query from the body's voucher and group ID and
 * the resolved account number. It runs the IQueryApply service picked for the context's bank, then
 * copies the answer into the client body.
 */
package kd.ebg.aqap.business.apply.method;

import kd.ebg.aqap.business.apply.atomic.IQueryApply;
import kd.ebg.aqap.business.apply.bank.BankQueryApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankQueryApplyResponse;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "queryApply": the state of an application, from the bank's IQueryApply service.
 */
public class QueryApplyMethod extends EBServiceMethod<QueryApplyRequest, QueryApplyResponse> {

    @Override
    public QueryApplyResponse executeClientRequest(QueryApplyRequest request, EBContext context) {
        // A null body becomes an empty one, so the bank is asked with a null voucher and group ID.
        QueryApplyRequest.Body body = request.getBody() == null ? new QueryApplyRequest.Body() : request.getBody();
        BankQueryApplyRequest bankRequest = new BankQueryApplyRequest();
        bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), context.getBankAcnt(), null));
        bankRequest.setThirdVoucher(body.getThirdVoucher());
        // Uses the context's account, or else the header's, which must then be non-null.
        bankRequest.setAccountNo(context.getBankAcnt() == null ? request.getHeader().getAccNo() : context.getBankAcnt().getAccNo());
        bankRequest.setZuID(body.getZuID());
        EBBankQueryApplyResponse bankResponse = BankServices.pick(BankServices.bank(context), IQueryApply.class, bankRequest)
                .queryApply(bankRequest);
        QueryApplyResponse response = new QueryApplyResponse();
        // A null bank response leaves every body field null.
        if (bankResponse != null) {
            QueryApplyResponse.Body out = response.getBody();
            out.setThirdVoucher(bankResponse.getThirdVoucher());
            // Example: if the bank omits the account and the context account is 1770012345, the
            // client still gets 1770012345.
            out.setAccNo(bankResponse.getAccNo() == null ? bankRequest.getAccountNo() : bankResponse.getAccNo());
            out.setZuID(bankResponse.getZuID());
            out.setStatus(bankResponse.getStatus());
            out.setDesc(bankResponse.getDesc());
            out.setBsnStr(bankResponse.getBsnStr());
        }
        return response;
    }
}
