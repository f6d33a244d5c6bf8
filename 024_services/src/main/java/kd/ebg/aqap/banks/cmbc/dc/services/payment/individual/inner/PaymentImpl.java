/*
 * Sends one payment per request to an individual at the same bank, as a CostReimb transaction.
 * pack gives the array to PayPacker. parse runs the individual.sub PayParser over the array, which
 * sets each payment's state through PaymentParser.parsePay. It then returns a new response over
 * the request's payment list. QueryPayImpl of this package settles the result later.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.inner;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.sub.PayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 单笔费用报销 (CostReimb): one payment a request; the query class settles it by the package id (insId).
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Packer.getURL());
    }

    @Override
    public int getBatchSize() {
        // One payment per request, so the array handed to PayPacker and PayParser holds a single
        // element.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        return PayPacker.packPay(request.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PayParser.parsePay(request.getPaymentInfoAsArray(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Needs subBizType pay, an individual payee at the same bank, and a payer account that
        // BankBusinessConfig does not report as a company sub account.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2Individual() && paymentInfo.is2SameBank()
                && !BankBusinessConfig.isCompanySubAc(paymentInfo.getAccNo());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "CostReimb";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔费用报销", "PaymentImpl_individual_inner", "ebg-aqap-banks-cmbc-dc", new Object[0]);
    }
}
