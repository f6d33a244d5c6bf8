package kd.ebg.aqap.banks.dlb.dc.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Builds the &lt;ap&gt; root with the common head of the bank's front (transaction code, the
 * login's cash-management corporate and user numbers, request number, date and time, channel,
 * file flag); callers add the body. DLBUtils.forStringLengthByte frames the text.
 */
public class DLB_DC_Packer {

    public static Element builedHead(String trCode, String reqNo) {
        return builedHead(trCode, reqNo, "0");
    }

    public static Element builedHead(String trCode, String reqNo, String fileFlag) {
        Element ap = new Element("ap");
        Element head = JDomUtils.addChild(ap, "head");
        JDomUtils.addChild(head, "tr_code", trCode);
        JDomUtils.addChild(head, "cms_corp_no", value("cmsCorpNo"));
        JDomUtils.addChild(head, "user_no", value("userNo"));
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", reqNo);
        LocalDateTime now = LocalDateTime.now();
        JDomUtils.addChild(head, "tr_acdt", now.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(head, "tr_time", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "");
        JDomUtils.addChild(head, "file_flag", fileFlag);
        JDomUtils.addChild(head, "reserved", "");
        return ap;
    }

    private static String value(String key) {
        String value = RequestContextUtils.getBankParameterValue(key);
        return value == null ? "" : value;
    }
}
