/*
 * Returns a new request tree on each call. createCommonHead writes the head fields in a fixed
 * order from its three arguments, the system clock and two bank parameters read through
 * RequestContextUtils. It then appends an empty body, which callers fetch with getChild("body")
 * and fill. value turns an unset parameter into empty element text.
 */
package kd.ebg.aqap.banks.jjccb.cmp.services.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Builds &lt;ap&gt;&lt;head/&gt;&lt;body/&gt;&lt;/ap&gt; with the common head of the bank's front
 * (transaction code, the login's cash-management corporate and user numbers, request number, date,
 * time, channel, file flag); callers fill the body.
 */
public class Packer {

    public static Element createCommonHead(String trCode, String reqNo, String fileFlag) {
        Element ap = new Element("ap");
        Element head = JDomUtils.addChild(ap, "head");
        JDomUtils.addChild(head, "tr_code", trCode);
        JDomUtils.addChild(head, "cms_corp_no", value("cms_corp_no"));
        JDomUtils.addChild(head, "user_no", value("user_no"));
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", reqNo);
        // One clock reading feeds both tr_acdt and tr_time, so a request built across midnight
        // cannot pair one day's date with the next day's time.
        LocalDateTime now = LocalDateTime.now();
        JDomUtils.addChild(head, "tr_acdt", now.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(head, "tr_time", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "");
        JDomUtils.addChild(head, "file_flag", fileFlag);
        JDomUtils.addChild(head, "reserved", "");
        JDomUtils.addChild(ap, "body");
        return ap;
    }

    private static String value(String key) {
        // A parameter that is not set comes back null and is written as an empty element, so the
        // head always has the same fields.
        String value = RequestContextUtils.getBankParameterValue(key);
        return value == null ? "" : value;
    }
}
