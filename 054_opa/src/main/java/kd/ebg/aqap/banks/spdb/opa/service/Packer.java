/*
 * Builds the framed request that is sent to the bank. The packet head holds the transaction code,
 * sign flag "1", the masterID bank parameter, a fresh sequence number and a timestamp. The body
 * holds only the signature that Signature returns for the serialized srcBody. The packet is then
 * serialized on one line in the request charset and prefixed with a six-character length field.
 */
package kd.ebg.aqap.banks.spdb.opa.service;

import java.util.Date;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {
    public static String packToReqMsg(String txCode, Element srcBody) {
        Element packet = new Element("packet");
        Element head = JDomUtils.addChild(packet, "head");
        JDomUtils.addChild(head, "transCode", txCode);
        JDomUtils.addChild(head, "signFlag", "1");
        JDomUtils.addChild(head, "masterID", RequestContextUtils.getBankParameterValue("masterID"));
        JDomUtils.addChild(head, "packetID", Sequence.genSequence());
        JDomUtils.addChild(head, "timeStamp", DateUtil.formatDate4Persion(new Date()));

        Element body = JDomUtils.addChild(packet, "body");
        // The body is serialized without an XML declaration, so the text sent for signing is the
        // body element alone.
        String bodyStr = JDomUtils.root2StringWithoutXMLDeclaration(srcBody, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(bodyStr);
        JDomUtils.addChild(body, "signature", signedMsg);

        String msg = JDomUtils.root2StringNoIndentLineNoSeparator(packet, RequestContextUtils.getCharset());
        String encoding = RequestContextUtils.getCharset();
        // The length includes the six header characters themselves; for example, a message that
        // StringLength measures as 120 gives 126.
        int totalLength = 6 + StringLength.getLength4DataWithEncoding(msg, encoding);
        String length = "" + totalLength;
        StringBuilder buffer = new StringBuilder();
        buffer.append(StringLength.fixedLength(length, " ", 6));
        buffer.append(msg);
        return buffer.toString();
    }
}
