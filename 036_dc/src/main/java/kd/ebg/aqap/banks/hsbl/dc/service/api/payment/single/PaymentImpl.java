/*
 * Sends one payment per request over the API channel. pack chooses the payment type by whether the
 * payment is same-bank, and doBiz posts the body to the URI held in the singlePayURI parameter.
 * parse sets the payment's state from the answer, failing it when the bank refuses.
 * SingleQueryPaymentImpl queries the outcome later.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.HsblMessages;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 单笔付款 through the bank's API (singlePayURI): ACT to the same bank, RTGS otherwise; settled by
 * SingleQueryPaymentImpl.
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return parse(request, HsblMessages.postApi(HsblMetaDataImpl.singlePayURI, pack(request)));
    }

    @Override
    public int getBatchSize() {
        // One payment per request; pack reads only the first.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        // Same-bank payments go as ACT and all others as RTGS.
        return HsblMessages.singlePayment(info, info.is2SameBank() ? "ACT" : "RTGS");
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        // submit is true, so a refusal or an answer that parses to null marks the payment FAIL.
        // ACSC, RJCT and the in-process statuses map as in HsblMessages.state.
        HsblMessages.states(request.getPaymentInfos(), response, true);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Taken for subBizType pay in any case, and only on the API channel.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && BankBusinessConfig.isApiChannel();
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SingleQueryPaymentImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "instant-receipt";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("API单笔付款", "PaymentImpl_api_single", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
