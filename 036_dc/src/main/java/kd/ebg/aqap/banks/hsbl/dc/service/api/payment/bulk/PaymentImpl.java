/*
 * Sends payroll and merged payments as one bulk over the API channel. pack takes the payment type
 * from the first payment, and doBiz posts the body to the URI held in the batchPayURI parameter.
 * parse sets each payment's state from the answer, failing all of them if the bank refuses the
 * request. BulkQueryPayImpl is the query class for the outcome.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.payment.bulk;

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
 * 批量付款 through the bank's API (batchPayURI): the payments go as one bulk under the batch serial;
 * settled by BulkQueryPayImpl.
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return parse(request, HsblMessages.postApi(HsblMetaDataImpl.batchPayURI, pack(request)));
    }

    @Override
    public int getBatchSize() {
        // At most 500 payments go in one bulk.
        return 500;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        // ACT is used when the first payment is same-bank and RTGS otherwise. That one type is
        // applied to every payment of the bulk, so a mixed bulk gets the first payment's type
        // throughout.
        return HsblMessages.bulkPayment(request.getPaymentInfos(), info.is2SameBank() ? "ACT" : "RTGS");
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        // submit is true, so a refusal of the request marks every payment FAIL rather than
        // UNKNOWN.
        HsblMessages.states(request.getPaymentInfos(), response, true);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Chosen for subBizType pay_for_salary in any case, or for merged payments, and only on
        // the API channel.
        return ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) || paymentInfo.is2Merge()) && BankBusinessConfig.isApiChannel();
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return BulkQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "bulk-payments";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("API批量付款", "PaymentImpl_api_bulk", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
