/*
 * Asks the bank for the outcome of a payroll batch. pack builds one b2e005027 request from the
 * batch's first payment, and getConnectionFactory points it at the transaction's own path. parse
 * then maps each returned Detail onto the payments by bank detail sequence ID. A top-level error
 * or a refused query marks every payment UNKNOWN rather than failed, so a later query can still
 * settle them. A payment with no matching line in the reply also stays UNKNOWN.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * 专属代发结果查询 (b2e005027): the results of a payroll batch by its ClientPatchID, one Detail
 * (ClientBchID = bank detail sequence ID, DealState, DealMsg) per line. DealState 0 paid,
 * 1 failed, 2 in process; anything else is unknown.
 */
public class BatchIndividualQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    public static final String TRANS_CODE = "b2e005027";

    @Override
    public int getBatchSize() {
        // Up to 2000 payments may arrive in one query. Only the first one's batch ID is sent, so a
        // payment from another batch finds no Detail and ends UNKNOWN.
        return 2000;
    }

    @Override
    public String getDeveloper() {
        return "ychiu";
    }

    @Override
    public String getBizCode() {
        return TRANS_CODE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("专属代发结果查询", "BatchIndividualQueryPayImpl_0", "ebg-aqap-banks-ceb-dc");
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = super.getConnectionFactory();
        // The path is /ent/b2e005027.do, with the login's UserPassword and Sigdata=1 as query
        // parameters; QueryInnerAccountNo builds its b2e005028 path the same way.
        factory.setUri("/ent/" + TRANS_CODE + ".do?userPassword=" + RequestContextUtils.getBankParameterValue("UserPassword") + "&Sigdata=1");
        return factory;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo first = request.getPaymentInfos().get(0);
        // true gives the query its own fresh batch ID in TransHead; the batch being asked about
        // travels in ClientPatchID instead.
        Element root = BatchPayerInfos.createSysHeader(first, TRANS_CODE, true);
        Element reqData = JDomUtils.addChild(JDomUtils.addChild(root, "TransContent"), "ReqData");
        JDomUtils.addChild(reqData, "ClientPatchID", first.getBankBatchSeqId());
        JDomUtils.addChild(reqData, "IssuAcNo", first.getAccNo());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Namespace ns = root.getNamespace();
        // The error element means the message itself was rejected. Nothing is known about the
        // payments, so all get UNKNOWN, with the error text as the bank message.
        String error = root.getChildTextTrim("error", ns);
        if (!StringUtils.isEmpty(error)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", error);
            return new EBBankPayResponse(paymentInfos);
        }
        Element transContent = root.getChild("TransContent", ns);
        String returnCode = transContent.getChildTextTrim("ReturnCode", ns);
        String returnMsg = transContent.getChildTextTrim("ReturnMsg", ns);
        if (!"0000".equalsIgnoreCase(returnCode)) {
            // A refused query says nothing about the payments themselves.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行处理中，或银行返回未知结果，请联系银行确认交易结果。", "BatchIndividualQueryPayImpl_1", "ebg-aqap-banks-ceb-dc"),
                    returnCode, returnMsg);
            return new EBBankPayResponse(paymentInfos);
        }
        // Indexes the reply by ClientBchID so each payment finds its line with one lookup; when a
        // ClientBchID repeats, the last Detail wins.
        Map<String, Element> details = new HashMap<>(16);
        Element respData = transContent.getChild("RespData", ns);
        // A 0000 reply without RespData leaves the map empty, so every payment takes the unmatched
        // branch below.
        if (respData != null) {
            for (Element detail : respData.getChildren("Detail", ns)) {
                details.put(detail.getChildTextTrim("ClientBchID", ns), detail);
            }
        }
        for (PaymentInfo info : paymentInfos) {
            // For example, a Detail with ClientBchID X updates only the payment whose
            // getBankDetailSeqId() is X.
            Element detail = details.get(info.getBankDetailSeqId());
            if (detail == null) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                        ResManager.loadKDString("无法匹配结果明细", "BatchIndividualQueryPayImpl_2", "ebg-aqap-banks-ceb-dc"), "", "");
                continue;
            }
            String state = detail.getChildTextTrim("DealState", ns);
            String msg = detail.getChildTextTrim("DealMsg", ns);
            // DealState and DealMsg are stored as bank status and bank message. For example, state
            // 1 with a message gives FAIL with that code and text; an absent, blank or other state
            // such as 3 gives UNKNOWN.
            if ("0".equals(state)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, "", state, msg);
            } else if ("1".equals(state)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, "", state, msg);
            } else if ("2".equals(state)) {
                // The bank is still processing this line, so SUBMITED keeps the payment open for a
                // later query.
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, "", state, msg);
            } else {
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, "", state, msg);
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
