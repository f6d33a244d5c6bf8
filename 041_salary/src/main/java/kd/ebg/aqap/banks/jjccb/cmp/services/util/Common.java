package kd.ebg.aqap.banks.jjccb.cmp.services.util;

import java.io.UnsupportedEncodingException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * Framing and head of the bank's front: a message is a 10-digit, '0'-padded byte length (in the
 * login's charset) of what follows, "00", then the XML; the head's succ_flag and ret_code make the
 * response code ("0_0000" is success).
 */
public class Common {

    public static String createCommonMsg(String xml) {
        String content = "00" + xml;
        int length;
        try {
            length = content.getBytes(RequestContextUtils.getCharset()).length;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持的字符集。", "Common_0", "ebg-aqap-banks-jjccb-cmp", new Object[0]), e);
        }
        return String.format("%010d", length) + content;
    }

    /** Drops the 10-digit length and the "00" marker. */
    public static String parseRecvMsg(String msg) {
        if (StringUtils.isEmpty(msg) || msg.length() < 12) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回报文格式错误：%s", "Common_1", "ebg-aqap-banks-jjccb-cmp", new Object[0]), msg));
        }
        return msg.substring(12);
    }

    public static BankResponse parseBankResponse(Element head) {
        if (head == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文缺少head节点。", "Common_2", "ebg-aqap-banks-jjccb-cmp", new Object[0]));
        }
        BankResponse response = new BankResponse();
        response.setResponseCode(head.getChildTextTrim("succ_flag") + "_" + head.getChildTextTrim("ret_code"));
        response.setResponseMessage(head.getChildTextTrim("ret_info"));
        return response;
    }
}
