/*
 * Builds the head element placed on each request to the bank front, filling in the login's
 * cash-management numbers from the current request's bank parameters.
 */
package kd.ebg.aqap.banks.xtb.dc.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The &lt;head&gt; of the bank front's messages: transaction code, the login's cash-management
 * corporate and user numbers, a new request number, date, time, channel and file flag.
 */
public class GLBPacker {

    /**
     * trCode and fileFlag come from the caller; org_code, serial_no, sign and reserved always go
     * out empty.
     */
    public static Element getHeadPackerData(String trCode, String fileFlag) {
        Element head = new Element("head");
        JDomUtils.addChild(head, "tr_code", trCode);
        JDomUtils.addChild(head, "cms_corp_no", value("cms_corp_no"));
        JDomUtils.addChild(head, "user_no", value("user_no"));
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        // A fresh Sequence value on each call, so each message gets its own request number.
        JDomUtils.addChild(head, "req_no", Sequence.genSequence());
        // One clock reading feeds both tr_acdt and tr_time, so a head built across midnight cannot
        // pair one day's date with the next day's time.
        LocalDateTime now = LocalDateTime.now();
        JDomUtils.addChild(head, "tr_acdt", now.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(head, "tr_time", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "");
        JDomUtils.addChild(head, "file_flag", fileFlag);
        JDomUtils.addChild(head, "reserved", "");
        return head;
    }

    /**
     * A parameter the login lacks becomes an empty element instead of a null.
     */
    private static String value(String key) {
        String value = RequestContextUtils.getParameter().getBankParameter(key);
        return value == null ? "" : value;
    }
}
