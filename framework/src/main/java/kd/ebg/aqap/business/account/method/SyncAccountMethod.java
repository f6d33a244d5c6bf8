/*
 * Handles the "syncAccount" key: it builds a bank request whose header comes from the client
 * header and the context's account, then runs the ISyncAccount service picked for the context's
 * bank.
 */
package kd.ebg.aqap.business.account.method;

import kd.ebg.aqap.business.account.atomic.ISyncAccount;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "syncAccount": runs the bank's ISyncAccount service for the header's account.
 */
public class SyncAccountMethod extends EBServiceMethod<SyncAccountRequest, SyncAccountResponse> {

    @Override
    public SyncAccountResponse executeClientRequest(SyncAccountRequest request, EBContext context) {
        BankRequest bankRequest = new BankRequest();
        bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), context.getBankAcnt(), null));
        // The bank's response is discarded, so the client always gets an empty response unless
        // doBiz throws.
        BankServices.pick(BankServices.bank(context), ISyncAccount.class, bankRequest).doBiz(bankRequest);
        return new SyncAccountResponse();
    }
}
