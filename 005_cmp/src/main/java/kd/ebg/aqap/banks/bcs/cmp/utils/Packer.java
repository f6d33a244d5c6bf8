/*
 * Builds outgoing messages. buildHead creates an "ap" root with a filled "head" and an empty
 * "body" that callers fill, and buildCommonMsg frames the serialized XML with a length prefix
 * counted in bytes of the bank "charset" parameter.
 */
package kd.ebg.aqap.banks.bcs.cmp.utils;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(Packer.class);

    public Packer() {
    }

    public static Element buildHead(String trsCode, String seqNo) {
        // Uses "0" for both sign and file_flag, while the batch payout passes "1" as file_flag
        // instead.
        return buildHead(trsCode, seqNo, "0", "0");
    }

    public static Element buildHead(String trsCode, String seqNo, String sign, String fileFlag) {
        Element ap = new Element("ap");
        Element head = JDomUtils.addChild(ap, "head");
        JDomUtils.addChild(head, "tr_code", trsCode);
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "user_id", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", seqNo);
        // One Date feeds both tr_acdt and tr_time, so the date and time come from the same
        // instant.
        Date date = new Date();
        JDomUtils.addChild(head, "tr_acdt", DateUtil.formatDate(date, "yyyyMMdd"));
        JDomUtils.addChild(head, "tr_time", DateUtil.formatDate(date, "HHmmss"));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", sign);
        JDomUtils.addChild(head, "file_flag", fileFlag);
        JDomUtils.addChild(head, "reserved", "");
        JDomUtils.addChild(head, "session_id", "");
        JDomUtils.addChild(head, "local_ip", "");
        JDomUtils.addChild(head, "mac_addr", "");
        JDomUtils.addChild(head, "internet_ip", "");

        // Left empty here; callers fetch it by the name "body" and add the business fields.
        JDomUtils.addChild(ap, "body");
        return ap;
    }

    public static String buildCommonMsg(String xmlStr) {
        int len = getLength(xmlStr);
        StringBuilder buffer = new StringBuilder();
        // The count covers the XML bytes plus the two "00" characters appended next, so a 500-byte
        // body passes "502", formatted into a 10-character field. With "00" this makes the 12
        // characters Parser.parseRecvMsg strips from replies.
        String forLength = formatLen(Integer.toString(len + 2), 10);
        buffer.append(forLength);
        buffer.append("00");
        buffer.append(xmlStr);
        return buffer.toString();
    }

    public static String formatLen(String orgStr, int expectdLength) {
        try {
            String charset = RequestContextUtils.getBankParameterValue("charset");
            return StringFormater.formatLen(orgStr, expectdLength, true, '0', charset);
        } catch (Exception e) {
            logger.info("格式化字符串出错，", e);
            return "";
        }
    }

    public static int getLength(String msg) {
        String charset = RequestContextUtils.getBankParameterValue("charset");

        try {
            // Counts bytes, not chars, so multi-byte text such as Chinese can count more than once
            // depending on the charset. On an error it returns 0, and the prefix then states 2.
            return msg.getBytes(charset).length;
        } catch (Exception e) {
            logger.info("获取报文头+报文体长度是出错，", e);
            return 0;
        }
    }
}
