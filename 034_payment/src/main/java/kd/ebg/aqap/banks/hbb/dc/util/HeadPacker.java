package kd.ebg.aqap.banks.hbb.dc.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The Head of the bank's eb2e messages: transaction code, the login's customer and user numbers,
 * the ERP journal number of the request, and its date and time.
 */
public class HeadPacker {

    public static Element buildHead(String trsCode, String erpJnlNo) {
        Element head = new Element("Head");
        JDomUtils.addChild(head, "TrsCode", trsCode);
        JDomUtils.addChild(head, "CstNo", value("cstNo"));
        JDomUtils.addChild(head, "UserNo", value("userNo"));
        JDomUtils.addChild(head, "ERPJnlNo", erpJnlNo);
        LocalDateTime now = LocalDateTime.now();
        JDomUtils.addChild(head, "ERPTrsDate", now.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(head, "ERPTrsTime", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        return head;
    }

    private static String value(String key) {
        String value = RequestContextUtils.getBankParameterValue(key);
        return value == null ? "" : value;
    }
}
