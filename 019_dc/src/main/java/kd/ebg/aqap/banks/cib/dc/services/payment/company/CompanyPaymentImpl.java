/*
 * Sends one enterprise transfer payment through the shared XferPacker routines under a fixed
 * transaction, so pack, parse and getBizCode always use the same name. Status follow-up is done by
 * QueryPay_Public_Impl, and the state XferPacker sets on the payments becomes the response.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.company;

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
 * 企业付款: one payment per message (XFERTRNRQ 转账汇款), answered and queried through XferPacker. PretreatmentImpl
 * routes payments here, so match is never used.
 */
public class CompanyPaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // This is the same service path as the bank's other payment classes; the transaction
        // element in the body selects the operation.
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
        // The last argument is false here, as in the allocation and link payments;
        // IndividualPaymentImpl passes true, which is the only difference in how it calls packPay.
        return XferPacker.packPay(transaction(), bankPayRequest.getPaymentInfos().get(0), false);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // XferPacker sets each payment's state in place, and the same list is wrapped as the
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
        return ResManager.loadKDString("企业付款", "CompanyPaymentImpl_0", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
