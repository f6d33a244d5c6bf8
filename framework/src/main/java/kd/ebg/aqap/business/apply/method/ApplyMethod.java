/*
 * Handles the "apply" key by turning a client application into a bank request. It fills that
 * request from the body, the header and the context's account, runs the IApply service picked for
 * the context's bank, and returns only the voucher that comes back.
 */
package kd.ebg.aqap.business.apply.method;

import kd.ebg.aqap.business.apply.atomic.IApply;
import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "apply": applies for an agreement on the header's account through the bank's IApply
 * service.
 */
public class ApplyMethod extends EBServiceMethod<ApplyRequest, ApplyResponse> {

    @Override
    public ApplyResponse executeClientRequest(ApplyRequest request, EBContext context) {
        // A missing body is treated as an empty one, so all body fields reach the bank as null.
        ApplyRequest.Body body = request.getBody() == null ? new ApplyRequest.Body() : request.getBody();
        BankApplyRequest bankRequest = new BankApplyRequest();
        bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), context.getBankAcnt(), null));
        bankRequest.setApplyType(body.getApplyType());
        // Prefers the context's account; without one, the request header must be present or this
        // line throws NullPointerException.
        bankRequest.setAccountNo(context.getBankAcnt() == null ? request.getHeader().getAccNo() : context.getBankAcnt().getAccNo());
        bankRequest.setIDNo(body.getIDNo());
        bankRequest.setZuID(body.getZuID());
        bankRequest.setBsnStr(body.getBsnStr());
        EBBankApplyResponse bankResponse = BankServices.pick(BankServices.bank(context), IApply.class, bankRequest).apply(bankRequest);
        ApplyResponse response = new ApplyResponse();
        // A null bank response gives a response with a null voucher, not an error.
        response.getBody().setThirdVoucher(bankResponse == null ? null : bankResponse.getThirdVoucher());
        return response;
    }
}
