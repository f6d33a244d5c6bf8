/*
 * Builds outgoing request pieces: an "ap" XML root holding a filled-in head and an empty body, and
 * the framed request string that joins a transaction code to signed data. The "|#" separator used
 * there is the same one Parser splits replies on to find their XML.
 */
package kd.ebg.aqap.banks.bcs.dc.util;

import java.util.Date;

import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer implements Constants {
    public static Element createCommonHead(String tr_code, String req_no, String file_flag) {
        Element ap = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(ap, "head");
        // 交易码
        JDomUtils.addChild(head, "tr_code", tr_code);
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        // 请求号
        JDomUtils.addChild(head, "req_no", req_no);
        // One Date object feeds both tr_acdt and tr_time, so the date and the time come from the
        // same instant.
        Date d = new Date();
        JDomUtils.addChild(head, "tr_acdt", DateTimeUtils.format(d, "yyyyMMdd"));
        JDomUtils.addChild(head, "tr_time", DateTimeUtils.format(d, "HHmmss"));
        JDomUtils.addChild(head, "channel", "5");
        // 签名
        JDomUtils.addChild(head, "sign", "");
        // 文件交易标志
        JDomUtils.addChild(head, "file_flag", file_flag);
        JDomUtils.addChild(head, "reserved", "");
        JDomUtils.addChild(ap, "body");
        return ap;
    }

    /**
     * 信息|#报文
     */
    public static String packRequestMsg(String trans_code, String signData) {
        // For example, trans_code "X" and signData "<ap/>" give "X|#<ap/>".
        StringBuilder buffer = new StringBuilder();
        buffer.append(trans_code);
        buffer.append("|#");
        buffer.append(signData);
        return buffer.toString();
    }
}
