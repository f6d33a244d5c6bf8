/*
 * Builds and reads the bank message for a transfer to an account at another bank, one payment per
 * request. packRequest takes the first payment and writes the fixed flags bankFlag, urgentFlag and
 * tfrType, each as 1. It adds the receiving bank's CNAPS code and name, both account numbers and
 * names, the currency, the amount and the summary. It then wraps the body through PackHelper under
 * code 01603020104B0211, with the payment's bank batch id as the sequence. parse hands status
 * handling to ParserHelper.defaultPayParser, and CommonQueryPayImpl is named for follow-up
 * queries.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.payment.pay.inter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.PackHelper;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.ParserHelper;
import kd.ebg.aqap.banks.xmb.cmp.services.payment.CommonQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @description 跨行转账
 */

public class PaymentImpl extends AbstractPayImpl implements IPay {

    /**
     * Batch size 1 matches packRequest, which only ever reads paymentInfos[0].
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

        // An empty payment array throws ArrayIndexOutOfBoundsException here, and any entries after
        // the first are not packed.
        PaymentInfo paymentInfo = paymentInfos[0];
        JDomUtils.addChild(body, "bankFlag", "1");
        JDomUtils.addChild(body, "urgentFlag", "1");

        // The receiving bank's CNAPS number and name, together with bankFlag and urgentFlag, are
        // what this message carries beyond the same-bank transfer body.
        JDomUtils.addChild(body, "rcvBankNo", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(body, "rcvBankName", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(body, "currency", paymentInfo.getCurrency());
        JDomUtils.addChild(body, "payAcctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "payAcctName", paymentInfo.getAccName());
        // getAmount() is a BigDecimal written with toString, so the amount's scale decides the
        // digits sent; for example, 100.5 is sent as 100.5 and 100.50 as 100.50.
        JDomUtils.addChild(body, "amt", paymentInfo.getAmount().toString());
        JDomUtils.addChild(body, "rcvAcctNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "rcvAcctName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(body, "tfrType", "1");
        JDomUtils.addChild(body, "summary", paymentInfo.getExplanation());


        return PackHelper.getPackMessage("01603020104B0211", paymentInfo.getBankBatchSeqId(), body);

    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // The parser works on the array form, and the response then wraps getPaymentInfos from the
        // same request.
        ParserHelper.defaultPayParser(bankPayRequest.getPaymentInfoAsArray(),rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "01603020104B0211";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("跨行转账","PaymentImpl_1","ebg-aqap-banks-xmb-cmp", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        // Set after the parent's configFactory so the parent's setup runs first and this header is
        // added afterwards.
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

}
