/*
 * Fetches the write-off account tied to the payer's payroll protocol. doBiz builds a b2e005028
 * request from the first payment and sends it with CEB_DCFileUtils on the transaction's own path.
 * It checks the reply step by step, then stores the account in the running parameters of the
 * current EBContext. Every failure throws, so no account is ever left half set. Anything that
 * reads XZAccountNo must run after this call within the same context.
 */
package kd.ebg.aqap.banks.ceb.dc.services.payment.newbatchPay;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.BatchPayerInfos;
import kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay.CEB_DCFileUtils;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * 查询待销账账号 (b2e005028): asks the bank for the write-off account of the payer's payroll
 * protocol and keeps it in the running parameter XZAccountNo, which the payroll request sends as
 * AccountOffNo.
 */
public class QueryInnerAccountNo {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(QueryInnerAccountNo.class);

    public static final String TRANS_CODE = "b2e005028";

    public String doBiz(BankPayRequest request) throws EBServiceException {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The payer account, the protocol number and the log sequence all come from the first
        // payment, so one call serves a whole batch of the same payer.
        PaymentInfo first = paymentInfos.get(0);
        Element root = BatchPayerInfos.createSysHeader(first, TRANS_CODE, true);
        Element reqData = JDomUtils.addChild(JDomUtils.addChild(root, "TransContent"), "ReqData");
        JDomUtils.addChild(reqData, "AcNo", first.getAccNo());
        // getProtocolNum throws when the account has no CEB_DC_PROTOCOL_NUM value, so a missing
        // protocol fails before anything is sent.
        JDomUtils.addChild(reqData, "ProtocolNum", BankBusinessConfig.getProtocolNum(first.getAccNo()));
        String req = JDomUtils.root2String(root, RequestContextUtils.getCharset());
        String uri = "/ent/" + TRANS_CODE + ".do?userPassword=" + RequestContextUtils.getBankParameterValue("UserPassword") + "&Sigdata=1";
        // The bank batch sequence is used only as the business sequence in the send log.
        String rsp = CEB_DCFileUtils.sendAndRecvMsg(req, uri, first.getBankBatchSeqId());

        Element rspRoot = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        Namespace ns = rspRoot.getNamespace();
        String error = rspRoot.getChildTextTrim("error", ns);
        // Three checks follow, each throwing with the bank's text: a top-level error, a ReturnCode
        // other than 0000 (compared ignoring case), and a missing AccountOffNo.
        if (!StringUtils.isEmpty(error)) {
            throw new EBServiceException(String.format(ResManager.loadKDString("查询待销账账号失败：%s", "QueryInnerAccountNo_0", "ebg-aqap-banks-ceb-dc"), error));
        }
        Element transContent = rspRoot.getChild("TransContent", ns);
        String returnCode = transContent.getChildTextTrim("ReturnCode", ns);
        String returnMsg = transContent.getChildTextTrim("ReturnMsg", ns);
        if (!"0000".equalsIgnoreCase(returnCode)) {
            throw new EBServiceException(String.format(ResManager.loadKDString("查询待销账账号失败：%1$s %2$s", "QueryInnerAccountNo_1", "ebg-aqap-banks-ceb-dc"), returnCode, returnMsg));
        }
        Element respData = transContent.getChild("RespData", ns);
        String accountOffNo = respData == null ? null : respData.getChildTextTrim("AccountOffNo", ns);
        // Covers both cases: no RespData gives null, and an empty AccountOffNo element gives blank
        // text.
        if (StringUtils.isEmpty(accountOffNo)) {
            throw new EBServiceException(ResManager.loadKDString("银行未返回待销账账号。", "QueryInnerAccountNo_2", "ebg-aqap-banks-ceb-dc"));
        }
        log.info("待销账账号: " + accountOffNo);
        // Stored under the key XZAccountNo, not AccountOffNo; readers must use this key. The same
        // value is also returned to the caller.
        EBContext.getContext().getRunningParams().put("XZAccountNo", accountOffNo);
        return accountOffNo;
    }
}
