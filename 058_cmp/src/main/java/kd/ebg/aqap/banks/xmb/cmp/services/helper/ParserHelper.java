/*
 * Reads bank responses made of "00" plus an XML "ap" document: substrResMessage drops the
 * two-character prefix, and getHeadMessage and getBodyMessage each parse the rest and return one
 * child. buildHeadMessage folds the head fields into a BankResponse whose code is "0_0000" on
 * success. judgeHeadMessage throws on any other code, while defaultPayParser records the outcome
 * on the first payment instead. Each getter strips and parses the whole string again, so callers
 * always pass the original unstripped response.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ParserHelper {
    public static Element getHeadMessage(String rspStr) throws EBServiceException {
        rspStr = substrResMessage(rspStr);
        Element ap = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        return ap.getChild("head");
    }

    public static Element getBodyMessage(String rspStr) throws EBServiceException {
        rspStr = substrResMessage(rspStr);
        Element ap = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        return ap.getChild("body");
    }

    public static void judgeHeadMessage(String rspStr) throws EBServiceException {
        BankResponse result = buildHeadMessage(rspStr);
        // Only the response message goes into the exception text, not the code.
        if (!"0_0000".equals(result.getResponseCode())) {
            throw new EBServiceException(String.format(ResManager.loadKDString("接口响应失败:%s", "ParserHelper_6", "ebg-aqap-banks-xmb-cmp", new Object[0]), result.getResponseMessage()));
        }
    }

    public static BankResponse buildHeadMessage(String rspStr) throws EBServiceException {
        Element head = getHeadMessage(rspStr);
        BankResponse response = new BankResponse();
        // succ_flag and ret_code are joined with "_", so "0" and "0000" give "0_0000", the only
        // code treated as success here.
        String succFlag = head.getChildTextTrim("succ_flag");
        String retCode = head.getChildTextTrim("ret_code");
        String retInfo = head.getChildTextTrim("ret_info");
        String extInfo = head.getChildTextTrim("ext_info");
        String responseMessage = retInfo;
        // ext_info is appended after "_" only when it is non-empty, so "ok" with "x" becomes
        // "ok_x".
        if (!StringUtils.isEmpty(extInfo)) {
            responseMessage = responseMessage + "_" + extInfo;
        }
        response.setResponseCode(succFlag + "_" + retCode);
        response.setResponseMessage(responseMessage);
        return response;
    }

    // 默认代付处理器
    public static void defaultPayParser(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        // A failed head leaves the payment UNKNOWN rather than FAIL, and a successful head marks
        // it SUBMITED with code "P", not a final state.
        PaymentInfo paymentInfo = paymentInfos[0];
        BankResponse result = buildHeadMessage(rspStr);
        if (!"0_0000".equals(result.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("付款异常", "ParserHelper_2", "ebg-aqap-banks-xmb-cmp", new Object[0]),
                    result.getResponseCode(), result.getResponseMessage());
        } else {
            paymentInfo.setStatus(PaymentState.SUBMITED.getId());
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                    ResManager.loadKDString("交易处理中", "ParserHelper_3", "ebg-aqap-banks-xmb-cmp", new Object[0]),
                    "P", ResManager.loadKDString("交易处理中", "ParserHelper_3", "ebg-aqap-banks-xmb-cmp",
                            new Object[0]));
        }
    }

    public static String substrResMessage(String resMessage) {
        if (StringUtils.isEmpty(resMessage)) {
            throw new EBServiceException(ResManager.loadKDString("返回响应为空",
                    "ParserHelper_4", "ebg-aqap-banks-xmb-cmp", new Object[0]));
        }
        // Only a one-character response reaches this check, since empty input was rejected above;
        // "00<ap>…" becomes "<ap>…".
        if (resMessage.length() < 2) {
            throw new EBServiceException(ResManager.loadKDString("返回响应报文小于2位。", "ParserHelper_5",
                    "ebg-aqap-banks-xmb-cmp", new Object[0]));
        }
        return resMessage.substring(2);
    }
}
