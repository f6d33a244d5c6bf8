/*
 * Sends a domestic company payment through the front flow of HsblFrontPayImpl, chooses the bank
 * payment type for each payment in pack, and names CompanyQueryPayImpl as its status query.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.HsblMessages;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.HsblFrontPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 境内对公付款 (ACT/RTGS) through the front machine; settled by CompanyQueryPayImpl.
 */
public class PaymentImpl extends HsblFrontPayImpl {

    @Override
    protected String paymentType() {
        // The inherited getBizCode uses this value, so the business code stays "RTGS" even when
        // pack sends ACT.
        return "RTGS";
    }

    /** A same-bank payment goes as ACT (book transfer), any other as RTGS. */
    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        return HsblMessages.singlePayment(info, info.is2SameBank() ? "ACT" : "RTGS");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Matches any "pay" payment whatever its use; PretreatmentImpl picks this class in its
        // final branch, when no use code matched and the channel is not the API.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("境内对公付款", "PaymentImpl_company", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
