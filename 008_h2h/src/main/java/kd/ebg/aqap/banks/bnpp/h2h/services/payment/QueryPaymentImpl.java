/*
 * Asks the H2H proxy for the state of one payment and maps the answer onto it. pack sends a
 * QUERY_PAYMENT head with a new sequence, plus the payment's bank detail serial as itemSequence;
 * this is the same serial PaymentImpl sent. parse reads the reply head, then the item status, then
 * the item's txStatus. txStatus decides the state only when both the head and the item status
 * report BIZ_SUCCESS; otherwise the payment is left UNKNOWN. PaymentImpl also calls itemStatus to
 * read the same reply layout.
 */
package kd.ebg.aqap.banks.bnpp.h2h.services.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bnpp.h2h.util.TH2HPacker;
import kd.ebg.aqap.banks.bnpp.h2h.util.TH2HParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Payment status query through the H2H proxy, by the payment's item sequence. The item's
 * txStatus gives the state: SUCCESS, FAIL, or PROCESSING while the bank works on it.
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // One payment per query; pack reads only the first.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        Element simulator = JDomUtils.createRoot("simulator");
        // Unlike the payment head, the query head gets a fresh sequence; the payment is named by
        // itemSequence instead.
        JDomUtils.addChild(simulator, TH2HPacker.createHead("QUERY_PAYMENT"));
        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        JDomUtils.addChild(reqPara, "reqCount", "1");
        Element list = JDomUtils.addChild(reqPara, "list");
        JDomUtils.addChild(list, "itemSequence", info.getBankDetailSeqID());
        JDomUtils.addChild(list, "acntNo", info.getAccNo());
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse rsp = TH2HParser.parseHeader(root);
        // A failed query proves nothing about the payment: its state stays unknown.
        if (!"BIZ_SUCCESS".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, rsp.getResponseMessage(),
                    rsp.getResponseCode(), rsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element status = itemStatus(root);
        String code = status == null ? "" : JDomUtils.getChildTextTrim(status, "code");
        String msg = status == null ? "" : JDomUtils.getChildTextTrim(status, "msg");
        // The list element is read again here for txStatus, which sits beside status in the same
        // item.
        Element list = JDomUtils.getChildElement(JDomUtils.getChildElement(JDomUtils.getChildElement(root, "body"), "rspPara"), "list");
        String txStatus = list == null ? "" : JDomUtils.getChildTextTrim(list, "txStatus");
        // A failed or missing item status says nothing about the payment. txStatus is ignored in
        // that case, and the state stays UNKNOWN.
        if (!"BIZ_SUCCESS".equals(code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, msg, code, msg);
        } else if ("SUCCESS".equals(txStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "QueryPaymentImpl_0", "ebg-aqap-banks-bnpp-h2h"), txStatus, msg);
        } else if ("FAIL".equals(txStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "QueryPaymentImpl_1", "ebg-aqap-banks-bnpp-h2h"), txStatus, msg);
        } else if ("PROCESSING".equals(txStatus)) {
            // PROCESSING keeps the payment SUBMITED, the state it had after acceptance.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "QueryPaymentImpl_2", "ebg-aqap-banks-bnpp-h2h"), txStatus, msg);
        } else {
            // Any other txStatus, including an empty one, leaves the payment UNKNOWN, with that
            // txStatus recorded as the code.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, msg, txStatus, msg);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /** The status of the reply's first item (body/rspPara/list/status), or null. */
    static Element itemStatus(Element root) {
        // Each level is checked for null. A reply missing body, rspPara, list or status yields
        // null instead of an exception, and both callers treat null as an empty code.
        Element body = JDomUtils.getChildElement(root, "body");
        Element rspPara = body == null ? null : JDomUtils.getChildElement(body, "rspPara");
        Element list = rspPara == null ? null : JDomUtils.getChildElement(rspPara, "list");
        return list == null ? null : JDomUtils.getChildElement(list, "status");
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "QUERY_PAYMENT";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("付款状态查询", "QueryPaymentImpl_3", "ebg-aqap-banks-bnpp-h2h");
    }
}
