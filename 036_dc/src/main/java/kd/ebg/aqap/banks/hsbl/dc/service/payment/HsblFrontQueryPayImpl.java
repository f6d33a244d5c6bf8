/*
 * Queries the status of one front-channel payment. configFactory targets
 * HsblMetaDataImpl.queryPayURI, and a batch size of 1 keeps each request to a single payment. pack
 * sends HsblMessages.statusRequest for that payment, and parse hands the response to
 * HsblMessages.states, then returns the request's own PaymentInfo list. Subclasses add only their
 * description.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment;

import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.HsblMessages;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * The status of one single payment by its paymentReference, through the front machine of the bank
 * login (queryPayURI).
 */
public abstract class HsblFrontQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        HsblMessages.configFactory(factory, HsblMetaDataImpl.queryPayURI);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        return HsblMessages.statusRequest(request.getPaymentInfos().get(0));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        // HsblFrontPayImpl.parse calls this same method with true; here it gets false, which is
        // the only difference between the two parses.
        HsblMessages.states(request.getPaymentInfos(), response, false);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "paymentStatus";
    }
}
