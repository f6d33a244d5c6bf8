/*
 * Supplies what every signed request shares: a head holding the trans code, the customerId and
 * userId bank parameters, the current date and time, and a sequence serial; a signature fetched
 * over a sign connection; and the final envelope. signedMessage is the entry point the pay and
 * query packers call once head and body are built. It signs the plain text of head plus body,
 * appends the sign element, and returns the string that is posted.
 */
package kd.ebg.aqap.banks.glb.dc.services.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.glb.dc.GLBDCMetaDataImpl;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Builds the request head and gets signatures from the front machine's signing service
 * (signPort): the text goes out as the body, and the answer carries
 * &lt;result&gt;0&lt;/result&gt;&lt;sign&gt;...&lt;/sign&gt;.
 */
public class GLBPacker {

    private GLBPacker() {
    }

    public static Element getHeadPackerData(String transCode) {
        // One now() feeds both transDate and transTime, so the date and the time always come from
        // the same instant.
        LocalDateTime now = LocalDateTime.now();
        Element head = new Element("head");
        JDomUtils.addChild(head, "transCode", transCode);
        JDomUtils.addChild(head, "customerId", RequestContextUtils.getBankParameterValue("customerId"));
        JDomUtils.addChild(head, "userId", RequestContextUtils.getBankParameterValue("userId"));
        JDomUtils.addChild(head, "transDate", now.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(head, "transTime", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(head, "serialNo", Sequence.gen18Sequence());
        return head;
    }

    public static String sign(String text) {
        String answer;
        try {
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            // The header must be set on the factory before createSignConnection, so the connection
            // is made with it.
            factory.setHttpHeader("Content-Type", "INFOSEC_SIGN/1.0");
            IConnection conn = factory.createSignConnection();
            conn.openConnection();
            try (OutputStream os = conn.getOutputStream()) {
                IOUtils.sendFully(os, text);
                try (InputStream is = conn.getInputStream()) {
                    answer = IOUtils.readFully(is);
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名失败。", "GLBPacker_0", "ebg-aqap-banks-glb-dc", new Object[0]), e);
        }
        // Failures of the call itself are wrapped above; from here the answer came back and is
        // checked: result must be exactly "0" and sign non-empty, otherwise the whole answer goes
        // into the exception message.
        String result = between(answer, "result");
        String sign = between(answer, "sign");
        if (!"0".equals(result) || StringUtils.isEmpty(sign)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名失败，签名服务返回：%s", "GLBPacker_1", "ebg-aqap-banks-glb-dc", new Object[0]), answer));
        }
        return sign;
    }

    /**
     * Signs head and body of the root and returns the envelope as the services of this version
     * send it: declaration, head and body as signed, and sign with blanks stripped.
     */
    public static String signedMessage(Element ebankRoot) {
        String head = JDomUtils.element2StringPlain(ebankRoot.getChild("head"), RequestContextUtils.getCharset());
        String body = JDomUtils.element2StringPlain(ebankRoot.getChild("body"), RequestContextUtils.getCharset());
        String reqstMsg = head + body;
        // The signature covers exactly the head+body text serialized here, and the same string is
        // reused in the envelope below, so what is sent is what was signed.
        JDomUtils.addChild(ebankRoot, "sign", sign(reqstMsg));
        String sign = JDomUtils.element2StringPlain(ebankRoot.getChild("sign"), RequestContextUtils.getCharset());
        // The envelope is joined by hand rather than serialized from ebankRoot; only head, body
        // and the blank-stripped sign appear, in that order.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><ebank>" + reqstMsg
                + GLBStringUtils.replaceBlank(sign) + "</ebank>";
    }

    private static String between(String text, String tag) {
        if (text == null) {
            return null;
        }
        int begin = text.indexOf("<" + tag + ">");
        int end = text.indexOf("</" + tag + ">");
        // Takes the first opening and the first closing tag. For "<result>0</result>", begin is 0,
        // the content starts at 0+6+2=8 and end is 9, which gives "0". A missing opening tag, or a
        // closing tag before it, gives null.
        return begin < 0 || end < begin ? null : text.substring(begin + tag.length() + 2, end);
    }
}
