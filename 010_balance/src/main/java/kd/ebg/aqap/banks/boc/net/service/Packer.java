/*
 * Builds the bocb2e frame that every BOC message shares. getHeader fills the head from the current
 * request's bank parameters and a new serial, and callers such as LoginAccess.signOn add trans
 * under the returned root. Sign-on passes an empty token, and later messages pass the one from
 * LoginAccess.getToken.
 */
package kd.ebg.aqap.banks.boc.net.service;

import kd.ebg.aqap.banks.boc.net.BocNetMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The frame of every message to the BOC front machine: bocb2e with a head (terminal, serial,
 * customer, operator, transaction code and the sign-on token); callers add trans.
 */
public class Packer {

    public static Element getHeader(String token, String trncod) {
        Element root = new Element("bocb2e");
        root.setAttribute("version", "100");
        root.setAttribute("security", "true");
        root.setAttribute("lang", "chs");
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "termid", nullAsBlank(RequestContextUtils.getBankParameterValue(BocNetMetaDataImpl.TERMID)));
        // Each call asks Sequence for a new trnid.
        JDomUtils.addChild(head, "trnid", Sequence.genSequence());
        JDomUtils.addChild(head, "custid", nullAsBlank(RequestContextUtils.getBankParameterValue(BocNetMetaDataImpl.custid)));
        JDomUtils.addChild(head, "cusopr", nullAsBlank(RequestContextUtils.getBankParameterValue(BocNetMetaDataImpl.cusopr)));
        JDomUtils.addChild(head, "trncod", trncod);
        JDomUtils.addChild(head, "token", nullAsBlank(token));
        return root;
    }

    /**
     * Null and empty both become "", so a bank parameter that is not set still gives its head
     * element, only empty.
     */
    private static String nullAsBlank(String s) {
        return StringUtils.isEmpty(s) ? "" : s;
    }
}
