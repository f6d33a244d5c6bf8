package kd.ebg.aqap.banks.xtb.dc.utils;

import java.io.UnsupportedEncodingException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Framing of the bank front's TCP messages: a 10-digit, '0'-padded byte length (login charset) of
 * what follows, "00", then the XML.
 */
public class TCommon {

    public static String createCommonMsg(String xml) {
        String content = "00" + xml;
        try {
            return String.format("%010d", content.getBytes(RequestContextUtils.getCharset()).length) + content;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持的字符集。", "TCommon_0", "ebg-aqap-banks-xtb-dc", new Object[0]), e);
        }
    }

    /** Drops the 10-digit length and the "00" marker. */
    public static String parseRecvMsg(String msg) {
        if (msg == null || msg.length() < 12) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回报文格式错误：%s", "TCommon_1", "ebg-aqap-banks-xtb-dc", new Object[0]), msg));
        }
        return msg.substring(12);
    }
}
