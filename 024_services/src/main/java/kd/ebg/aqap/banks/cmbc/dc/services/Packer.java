package kd.ebg.aqap.banks.cmbc.dc.services;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The envelope of every request: &lt;CMBC trnCode=".."&gt; with a requestHeader (client time, the
 * bank login's client id, user id and password); the caller adds the xDataBody.
 */
public class Packer implements Constants {

    /** The bank login parameters the header is filled from. */
    public static final String CLIENT_ID = "cmbc_dc_clientId";
    public static final String USER_ID = "cmbc_dc_userId";
    public static final String USER_PSWD = "cmbc_dc_userPswd";

    private Packer() {
    }

    public static Element createMessageWithHead(String trnCode) {
        Element root = JDomUtils.createRoot("CMBC");
        root.setAttribute("header", "100");
        root.setAttribute("version", "100");
        root.setAttribute("security", "none");
        root.setAttribute("lang", "chs");
        root.setAttribute("trnCode", trnCode);
        Element head = JDomUtils.addChild(root, "requestHeader");
        JDomUtils.addChild(head, "dtClient", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        JDomUtils.addChild(head, "clientId", nz(RequestContextUtils.getBankParameterValue(CLIENT_ID)));
        JDomUtils.addChild(head, "userId", nz(RequestContextUtils.getBankParameterValue(USER_ID)));
        JDomUtils.addChild(head, "userPswd", nz(RequestContextUtils.getBankParameterValue(USER_PSWD)));
        JDomUtils.addChild(head, "language", "chs");
        return root;
    }

    /** The front's path that takes every transaction code. */
    public static String getURL() {
        return "/eweb/b2e/connect.do";
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
