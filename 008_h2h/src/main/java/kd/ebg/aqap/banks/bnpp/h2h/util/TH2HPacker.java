package kd.ebg.aqap.banks.bnpp.h2h.util;

import java.util.Date;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Header of the messages sent to the H2H proxy service: the business type, the request date and
 * time, an empty token and a fresh sequence number.
 */
public class TH2HPacker {

    public static Element createHead(String bizType) {
        return createHead(bizType, Sequence.genSequence());
    }

    public static Element createHead(String bizType, String sequence) {
        Element head = new Element("head");
        JDomUtils.addChild(head, "bizType", bizType);
        JDomUtils.addChild(head, "reqDate", DateTimeUtils.formatDate(new Date()));
        JDomUtils.addChild(head, "reqTime", DateTimeUtils.formatTime(new Date()));
        JDomUtils.addChild(head, "token", "");
        JDomUtils.addChild(head, "sequence", sequence);
        return head;
    }
}
