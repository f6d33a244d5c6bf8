/*
 * Turns one payment into a PAYMENT request for the H2H proxy and maps the reply to a payment
 * state. pack writes a head whose sequence is the payment's bank detail serial, followed by a
 * single list item. parse checks the reply head with TH2HParser and then the item status, read
 * through QueryPaymentImpl.itemStatus. match routes payments whose sub-business type is pay to
 * this class, and defaultQueryClass names QueryPaymentImpl for the follow-up status query.
 */
package kd.ebg.aqap.banks.bnpp.h2h.services.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bnpp.h2h.util.TH2HPacker;
import kd.ebg.aqap.banks.bnpp.h2h.util.TH2HParser;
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
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Payment through the H2H proxy: one payment per request, in the same head/body layout as the
 * balance and detail requests. Acceptance only makes the payment submitted; QueryPaymentImpl
 * reads the final state.
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // A batch size of 1 keeps pack and parse to a single PaymentInfo; pack reads only the
        // first one.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        Element simulator = JDomUtils.createRoot("simulator");
        // The head sequence reuses the bank detail serial, so it equals the itemSequence below and
        // the itemSequence that QueryPaymentImpl sends.
        JDomUtils.addChild(simulator, TH2HPacker.createHead("PAYMENT", info.getBankDetailSeqID()));
        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        JDomUtils.addChild(reqPara, "reqCount", "1");
        Element list = JDomUtils.addChild(reqPara, "list");
        JDomUtils.addChild(list, "itemSequence", info.getBankDetailSeqID());
        JDomUtils.addChild(list, "acntNo", info.getAccNo());
        JDomUtils.addChild(list, "acntName", info.getAccName());
        JDomUtils.addChild(list, "currency", info.getCurrency());
        // The amount is sent in yuan as written, not in fen: 120.50 goes as 120.50.
        JDomUtils.addChild(list, "amount", info.getAmount().toPlainString());
        JDomUtils.addChild(list, "oppAcntNo", info.getIncomeAccNo());
        JDomUtils.addChild(list, "oppAcntName", info.getIncomeAccName());
        // A missing payee bank name, SWIFT code or explanation is sent as an empty element, so
        // every tag is present.
        JDomUtils.addChild(list, "oppBankName", StringUtils.isEmpty(info.getIncomeBankName()) ? "" : info.getIncomeBankName());
        JDomUtils.addChild(list, "oppBankCode", StringUtils.isEmpty(info.getIncomeSwiftCode()) ? "" : info.getIncomeSwiftCode());
        JDomUtils.addChild(list, "explanation", StringUtils.isEmpty(info.getExplanation()) ? "" : info.getExplanation());
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse rsp = TH2HParser.parseHeader(root);
        // A refused request never reached the bank: the payment failed.
        if (!"BIZ_SUCCESS".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, rsp.getResponseMessage(),
                    rsp.getResponseCode(), rsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element status = QueryPaymentImpl.itemStatus(root);
        // With no status element, both code and message are empty, and the payment falls to the
        // UNKNOWN branch below.
        String code = status == null ? "" : JDomUtils.getChildTextTrim(status, "code");
        String msg = status == null ? "" : JDomUtils.getChildTextTrim(status, "msg");
        // BIZ_SUCCESS only shows that the bank accepted the item. The payment is therefore
        // SUBMITED, and its outcome is left to the query.
        if ("BIZ_SUCCESS".equals(code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已受理", "PaymentImpl_0", "ebg-aqap-banks-bnpp-h2h"), code, msg);
        } else if ("BIZ_FAIL".equals(code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, msg, code, msg);
        } else {
            // Any other code, including an empty one, gives UNKNOWN, because the reply shows
            // neither acceptance nor refusal.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, msg, code, msg);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The comparison ignores case, so PAY and pay both match; a null sub-business type does
        // not match.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "PAYMENT";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("付款", "PaymentImpl_1", "ebg-aqap-banks-bnpp-h2h");
    }
}
