/*
 * Single-transfer submission for the BEA version. pack and parse hand off to BeaPacker.packPay and
 * BeaParser.parsePay. configFactory sends each request to the servlet path as XML in the current
 * request charset.
 */
package kd.ebg.aqap.banks.bea.dc.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bea.dc.utils.BeaPacker;
import kd.ebg.aqap.banks.bea.dc.utils.BeaParser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 单笔转账支付(2101): one payment per request; the result is read by BeaParser.parsePay and
 * confirmed by QueryPaymentImpl.
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // One payment per request, matching the one-payment query class.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        return BeaPacker.packPay(request);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return BeaParser.parsePay(request, responseStr);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Case-insensitive, and any sub-business type other than "pay" goes to another class.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public String getDeveloper() {
        return "kingdee";
    }

    @Override
    public String getBizCode() {
        return "2101";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔转账支付(2101)", "PaymentImpl_0", "ebg-aqap-banks-bea-dc");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // super runs first so the base settings apply, and the path and content type are then set
        // on top of them.
        super.configFactory(factory);
        factory.setUri("/bcdlserver/bcdlserverServlet");
        factory.setHttpHeader("Content-Type", "application/xml;charset=" + RequestContextUtils.getCharset());
    }
}
