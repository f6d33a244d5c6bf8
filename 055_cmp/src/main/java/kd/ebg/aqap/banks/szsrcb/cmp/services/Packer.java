package kd.ebg.aqap.banks.szsrcb.cmp.services;

import java.util.Date;

import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Builds the common request head of the cash-management messages.
 */
public class Packer implements Constants {

    /**
     * Builds <ap><head>…</head><body/></ap>; callers fill the empty body.
     *
     * @param file_flag 0: the body carries all data; 1: a file carries the detail records
     */
    public static Element createCommonHead(String tr_code, String req_no, String file_flag) {
        Element ap = JDomUtils.createRoot(XML_ap);
        Element head = JDomUtils.addChild(ap, XML_head);
        JDomUtils.addChild(head, "tr_code", tr_code);
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", req_no);
        // One Date for both fields, so date and time describe the same instant.
        Date now = new Date();
        JDomUtils.addChild(head, "tr_acdt", DateTimeUtils.format(now, "yyyyMMdd"));
        JDomUtils.addChild(head, "tr_time", DateTimeUtils.format(now, "HHmmss"));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "0");
        JDomUtils.addChild(head, "file_flag", file_flag);
        JDomUtils.addChild(head, "reserved", "");
        JDomUtils.addChild(ap, XML_body);
        return ap;
    }
}
