/*
 * Sends one payment as an eb2e transfer message over HTTP and turns the bank's acceptance answer
 * into a payment state. configFactory points the connection at the address built by uri. pack
 * writes the Head through HeadPacker and a Body of payer, payee, flags and amount, and parse reads
 * the answer's Head through HeadParser. The Head journal number is the payment's bank batch
 * sequence id, which QueryPayImpl sends back later with the submit date to learn the result.
 */
package kd.ebg.aqap.banks.hbb.dc.service.payment.single;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hbb.dc.util.HeadPacker;
import kd.ebg.aqap.banks.hbb.dc.util.HeadParser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 单笔转账 (eb2e-transfer.Transfer), same-bank and other-bank, one payment per message; the Head's
 * ERPJnlNo is the bank batch sequence id that QueryPayImpl asks about. PaymentPretment routes
 * "pay" here.
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    static final String TRANCODE = "eb2e-transfer.Transfer";

    @Override
    public int getBatchSize() {
        // One payment per message: pack reads only the first element of the list, so a larger
        // batch size would leave the other payments unsent.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Payments submitted here are followed up by the single-transfer QueryPayImpl in this
        // package.
        return QueryPayImpl.class;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(uri(TRANCODE));
        factory.setHttpHeader("content-type", "text/xml; charset=UTF-8");
        super.configFactory(factory);
    }

    /**
     * Shared with QueryPayImpl. It builds "/eb2e/" + code + ".do" with the login's userPassword
     * and the fixed SIGDATA=1 and _locale=zh_CN parameters, e.g.
     * "/eb2e/eb2e-transfer.Transfer.do?userPassword=...&SIGDATA=1&_locale=zh_CN". The password is
     * read from the current request's parameters, so this must run inside a request.
     */
    static String uri(String transCode) {
        return "/eb2e/" + transCode + ".do?userPassword=" + RequestContextUtils.getParameter().getBankParameter("userPassword")
                + "&SIGDATA=1&_locale=zh_CN";
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        Element root = new Element("Message");
        // ERPJnlNo in the Head is the bank batch sequence id, the key that QueryPayImpl later
        // sends as ERPJnlNo in its Body.
        JDomUtils.addChild(root, HeadPacker.buildHead(TRANCODE, paymentInfo.getBankBatchSeqId()));
        Element body = JDomUtils.addChild(root, "Body");
        JDomUtils.addChild(body, "payerAcNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "payerAcName", paymentInfo.getAccName());
        JDomUtils.addChild(body, "payeeAcNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "payeeAcName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(body, "payeeBankNo", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(body, "payeeBankName", paymentInfo.getIncomeBankName());
        // 1 same bank, 0 other bank; 1 urgent, 0 normal.
        JDomUtils.addChild(body, "sameBankFlag", paymentInfo.is2SameBank() ? "1" : "0");
        JDomUtils.addChild(body, "urgentFlag", paymentInfo.is2Urgent() ? "1" : "0");
        JDomUtils.addChild(body, "currency", paymentInfo.getCurrency());
        // toPlainString keeps the amount out of exponent form, e.g. an amount of 1E+3 is sent as
        // 1000.
        JDomUtils.addChild(body, "amount", paymentInfo.getAmount().toPlainString());
        JDomUtils.addChild(body, "purpose", paymentInfo.getExplanation());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // HeadParser throws when the answer has no Head, so a malformed answer ends in an
        // exception rather than a state.
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        BankResponse bankResponse = HeadParser.parserCommonInfo(root);
        // Acceptance only; the result comes from QueryPayImpl. A refusal leaves the state unknown.
        if ("00000000".equals(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("交易处理中", "PaymentImpl_4", "ebg-aqap-banks-hbb-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "PaymentImpl_1", "ebg-aqap-banks-hbb-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The transaction code doubles as the business code.
        return TRANCODE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔转账（eb2e-transfer.Transfer）", "PaymentImpl_5", "ebg-aqap-banks-hbb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Never matched directly. PaymentPretment selects this class by name.
        return false;
    }
}
