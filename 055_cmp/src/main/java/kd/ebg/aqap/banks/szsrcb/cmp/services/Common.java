package kd.ebg.aqap.banks.szsrcb.cmp.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * TCP framing and the common answer head. A frame is a 10-digit, '0'-padded byte length of what
 * follows, the flag "00" (not encrypted) and the XML; the length counts the flag.
 */
public class Common implements Constants {

    public static String createCommonMsg(String xmlMsg) {
        String body = "00" + xmlMsg;
        int length;
        try {
            length = body.getBytes(RequestContextUtils.getCharset()).length;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return String.format("%010d", length) + body;
    }

    /**
     * Drops the 12-character frame head; empty input gives "".
     */
    public static String parseRecvMsg(String msg) {
        if (StringUtils.isEmpty(msg)) {
            return "";
        }
        if (msg.length() < FRAME_HEAD_LENGTH) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回报文长度不足：%s", "Common_0", "ebg-aqap-banks-szsrcb-cmp", new Object[0]), msg));
        }
        return msg.substring(FRAME_HEAD_LENGTH);
    }

    /**
     * Code is succ_flag + "_" + ret_code (success: "0_0000"), message is ret_info.
     */
    public static BankResponse parseBankResponse(Element head) {
        if (head == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文缺少head节点。", "Common_1", "ebg-aqap-banks-szsrcb-cmp", new Object[0]));
        }
        BankResponse response = new BankResponse();
        response.setResponseCode(head.getChildTextTrim("succ_flag") + "_" + head.getChildTextTrim("ret_code"));
        response.setResponseMessage(head.getChildTextTrim("ret_info"));
        return response;
    }

    /**
     * Transfer answers: success means the bank took the transfer (SUBMITED); any other code leaves it UNKNOWN.
     */
    public static EBBankPayResponse parsePay(BankPayRequest request, String rspStr) {
        Element ap = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse response = parseBankResponse(ap.getChild(XML_head));
        if (SUCCESS_CODE.equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.SUBMITED,
                    ResManager.loadKDString("提交银行成功", "Common_2", "ebg-aqap-banks-szsrcb-cmp", new Object[0]),
                    response.getResponseCode(), response.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, "",
                    response.getResponseCode(), response.getResponseMessage());
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
