/*
 * Sends one payment to a person with the same transaction as CompanyPaymentImpl, but asks
 * XferPacker for the individual form of the request. Status follow-up goes through
 * QueryPay_Public_Impl, and parse returns the payments with the states XferPacker wrote on them.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.payment.QueryPay_Public_Impl;
import kd.ebg.aqap.banks.cib.dc.services.payment.XferPacker;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 对私付款: one payment per message (XFERTRNRQ 转账汇款 to a person), answered and queried through XferPacker. PretreatmentImpl
 * routes payments here, so match is never used.
 */
public class IndividualPaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // This is the same service path as the bank's other payment classes.
        factory.setUri("/online/FOX4Securities");
    }

    @Override
    public int getBatchSize() {
        // One payment per request is why pack reads only element 0 of the list.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPay_Public_Impl.class;
    }

    /** The transaction this payment is sent with. */
    public static String transaction() {
        return XferPacker.XFER;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // The flag is true here, unlike the company, allocation and link payments, which pass
        // false; since the transaction is the same XFER as CompanyPaymentImpl's, this flag is all
        // that separates the two requests.
        return XferPacker.packPay(transaction(), bankPayRequest.getPaymentInfos().get(0), true);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // States are written onto the request's own PaymentInfo objects, which are returned as the
        // response.
        XferPacker.parsePay(transaction(), bankPayRequest.getPaymentInfos(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return transaction() + "TRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对私付款", "IndividualPaymentImpl_0", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
