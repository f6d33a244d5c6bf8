/*
 * Builds and frames every request to the ABC front machine. createABCRoot4New fills the common
 * head fields, and callers add their own children to the root. covert2ABCMessage then serialises
 * the root and prefixes the 7-character head, which ABC_DC_Parser skips by starting at the first
 * '<'.
 */
package kd.ebg.aqap.banks.abc.dc.service;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Builds the bank's request messages: an &lt;ap&gt; root with the common fields (transaction code,
 * product, channel, corporate and operator numbers, request serial, date and time), framed as one
 * encryption-flag character ("0": plain) and the XML's byte length left-aligned in 6 characters.
 */
public class ABC_DC_Packer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * Milliseconds are part of ReqTime, so requests within one second still differ.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmssSSS");

    public static Element createABCRoot4New(String transCode) {
        return createABCRoot4New(transCode, Sequence.genSequence());
    }

    public static Element createABCRoot4New(String transCode, String reqSeqNo) {
        Element root = new Element("ap");
        JDomUtils.addChild(root, "CCTransCode", transCode);
        JDomUtils.addChild(root, "ProductID", "ICC");
        JDomUtils.addChild(root, "ChannelType", "ERP");
        JDomUtils.addChild(root, "CorpNo", value("CorpNo"));
        JDomUtils.addChild(root, "OpNo", value("OpNo"));
        JDomUtils.addChild(root, "AuthNo", value("AuthNo"));
        JDomUtils.addChild(root, "ReqSeqNo", reqSeqNo);
        // One timestamp feeds both fields, so ReqDate and ReqTime cannot fall on either side of
        // midnight.
        LocalDateTime now = LocalDateTime.now();
        JDomUtils.addChild(root, "ReqDate", now.format(DATE));
        JDomUtils.addChild(root, "ReqTime", now.format(TIME));
        JDomUtils.addChild(root, "Sign", "");
        return root;
    }

    public static String covert2ABCMessage(Element root) {
        String charset = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(root, charset);
        int length;
        try {
            // The head counts encoded bytes, not characters, so each Chinese character counts two
            // in GBK. An unknown charset name falls back to the platform default.
            length = xml.getBytes(charset).length;
        } catch (java.io.UnsupportedEncodingException e) {
            length = xml.getBytes().length;
        }
        // For 245 bytes the head is "0245" padded to "0245   ". The loop only pads, so a length of
        // one million bytes or more gives a head longer than 7 characters.
        StringBuilder head = new StringBuilder("0").append(length);
        while (head.length() < 7) {
            head.append(' ');
        }
        return head.append(xml).toString();
    }

    private static String value(String key) {
        String value = RequestContextUtils.getBankParameterValue(key);
        // Unset login values become empty elements instead of being left out.
        return value == null ? "" : value;
    }
}
