/*
 * Builds and reads the bank message that moves funds up to or down from an account, one payment
 * per request. packRequest takes only the first payment and turns its direction into gtrType. It
 * fills a body element with both account numbers, the currency, the amount and the summary, then
 * wraps it through PackHelper under code 01603040204B3001, with the payment's bank batch id as the
 * sequence. parse passes the reply to ParserHelper.defaultPayParser and returns the request's
 * payments. CommonQueryPayImpl is the class named for later status queries.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.payment.allocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.PackHelper;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.ParserHelper;
import kd.ebg.aqap.banks.xmb.cmp.services.payment.CommonQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @description 资金上划下拨
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    /**
     * One payment per request, which matches packRequest reading only element zero of the array.
     */
    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return CommonQueryPayImpl.class;
    }

    public String pack(BankPayRequest bankPayRequest) {
        return packRequest(bankPayRequest);
    }


    private String packRequest(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        Element body = JDomUtils.createRoot("body");

        // Only the first payment is packed; an empty array throws ArrayIndexOutOfBoundsException
        // here.
        PaymentInfo paymentInfo = paymentInfos[0];
        String gtrType;
        // Any payment that UseConvertor.isTransUp accepts is sent as gtrType 1; every other
        // payment falls to 2, so nothing here checks for a downward flag.
        if (UseConvertor.isTransUp(paymentInfo)) // 上划
        {
            gtrType = "1";
        } else // 下拨
        {
            gtrType = "2";
        }
        JDomUtils.addChild(body, "payAcctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "currency", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "rcvAcctNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "gtrType", gtrType);
        JDomUtils.addChild(body, "amt", paymentInfo.getAmount().toString());
        JDomUtils.addChild(body, "summary", paymentInfo.getExplanation());


        // The payment's bank batch id is passed as the message sequence, with the same business
        // code that getBizCode returns.
        return PackHelper.getPackMessage("01603040204B3001", paymentInfo.getBankBatchSeqId(), body);

    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        ParserHelper.defaultPayParser(paymentInfos, rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "01603040204B3001";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("资金上划下拨","PaymentImpl_0","ebg-aqap-banks-xmb-cmp", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        // Runs after super.configFactory, so the parent's setup is applied first and this
        // form-encoded header is added on top of it.
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

}
