package kd.ebg.aqap.banks.hsbl.dc.service.payment;

import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.HsblMessages;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * A single payment of one payment type sent through the front machine of the bank login
 * (singlePayURI); the subclasses name the type and their status query.
 */
public abstract class HsblFrontPayImpl extends AbstractPayImpl implements IPay {

    /** The bank's payment type (ACT, RTGS, TT, ACH, CHQ, PP). */
    protected abstract String paymentType();

    @Override
    public void configFactory(ConnectionFactory factory) {
        HsblMessages.configFactory(factory, HsblMetaDataImpl.singlePayURI);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        return HsblMessages.singlePayment(request.getPaymentInfos().get(0), paymentType());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        HsblMessages.states(request.getPaymentInfos(), response, true);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return paymentType();
    }
}
