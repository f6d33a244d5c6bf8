package kd.ebg.aqap.banks.jlb.cms.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * Frames and unframes the XML messages: a 10-digit, '0'-padded byte length of what follows, the
 * encryption flag (MSG_IsEncrypt) and the reserved flag (MSG_Reserved), then the XML.
 */
public class Common implements Constants {

    public static String createCommonMsg(String xmlStr) {
        String content = MSG_IsEncrypt + MSG_Reserved + xmlStr;
        try {
            return String.format("%010d", content.getBytes(RequestContextUtils.getCharset()).length) + content;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Drops the 12-character frame head; empty input gives "".
     */
    public static String parseRecvMsg(String msg) {
        if (StringUtils.isEmpty(msg)) {
            return "";
        }
        if (msg.length() < 12) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回报文长度不足：%s", "Common_0", "ebg-aqap-banks-jlb-cms", new Object[0]), msg));
        }
        return msg.substring(12);
    }

    /**
     * The code is succ_flag + "_" + ret_code, e.g. 0_0000 (no error), 1_0000 (first step of two done),
     * 8_0000 (submitted once); the message is ret_info.
     */
    public static BankResponse parseBankResponse(Element head) {
        if (head == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文缺少head节点。", "Common_1", "ebg-aqap-banks-jlb-cms", new Object[0]));
        }
        BankResponse response = new BankResponse();
        response.setResponseCode(head.getChildTextTrim("succ_flag") + "_" + head.getChildTextTrim("ret_code"));
        response.setResponseMessage(head.getChildTextTrim("ret_info"));
        return response;
    }
}
