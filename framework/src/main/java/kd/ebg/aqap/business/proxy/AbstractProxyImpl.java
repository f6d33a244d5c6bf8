/*
 * Sends one XML request to the gateway's file proxy over the front-machine connection and turns
 * the answer into text. The request is built in the file's charset, written, and read back until
 * the stream ends. Any return code other than 0000 throws. Otherwise the Base64 bankMsg is decoded
 * in the same charset.
 */
package kd.ebg.aqap.business.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * The exchange with the gateway's file proxy on the front machine (see
 * AbstractImpl.getFrontProxyConnection). The request is
 * {@code <frontProxyRequst><header><sequence/><type/></header><body><bankMsg/><fileName/><bankFile/>...</body></frontProxyRequst>},
 * the answer {@code <ROOT><header><returnCode/><returnMsg/></header><body><bankMsg/></body></ROOT>}
 * with returnCode 0000 for success and bankMsg in Base64; both in the file's charset.
 */
abstract class AbstractProxyImpl extends AbstractImpl {

    /**
     * The charset of the file on the front machine.
     */
    public abstract String getCharSetName();

    /**
     * type is the proxy action, content becomes bankFile only when given, and each ext entry
     * becomes a body element named by its key, with null values written as empty text.
     */
    protected String exchange(String type, String fileName, String content, Map<String, Object> ext) {
        Charset charset = Charset.forName(getCharSetName());
        Element root = new Element("frontProxyRequst");
        Element header = new Element("header");
        // A fresh sequence for every exchange.
        header.addContent(new Element("sequence").setText(Sequence.genSequence()));
        header.addContent(new Element("type").setText(type));
        root.addContent(header);
        Element body = new Element("body");
        body.addContent(new Element("bankMsg"));
        body.addContent(new Element("fileName").setText(fileName));
        if (content != null) {
            body.addContent(new Element("bankFile").setText(content));
        }
        if (ext != null) {
            for (Map.Entry<String, Object> entry : ext.entrySet()) {
                // Keys must be valid XML names, or JDOM refuses the element.
                body.addContent(new Element(entry.getKey()).setText(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
            }
        }
        root.addContent(body);
        // The declared encoding matches the charset the bytes are written in below.
        String message = new XMLOutputter(Format.getRawFormat().setEncoding(charset.name())).outputString(new Document(root));
        String answer;
        try {
            // The connection is closed in the finally block even when writing or reading fails.
            IConnection connection = getFrontProxyConnection(ConnectionFactory.frontProxy(null));
            openConnection(connection);
            try (OutputStream os = getOutputStream(connection)) {
                os.write(message.getBytes(charset));
                os.flush();
                try (InputStream is = getInputStream(connection)) {
                    // Reads until the proxy ends the stream.
                    answer = new String(is.readAllBytes(), charset);
                }
            } finally {
                connection.close();
            }
            Element answerRoot = new SAXBuilder().build(new java.io.StringReader(answer)).getRootElement();
            Element answerHeader = answerRoot.getChild("header");
            String code = answerHeader == null ? null : answerHeader.getChildTextTrim("returnCode");
            // A missing header or return code also counts as failure; the message then shows the
            // code as null.
            if (!"0000".equals(code)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件代理处理%1$s失败:%2$s %3$s。",
                        "AbstractProxyImpl_0", "ebg-aqap-framework"), fileName, code,
                        answerHeader == null ? "" : answerHeader.getChildTextTrim("returnMsg")));
            }
            Element answerBody = answerRoot.getChild("body");
            String encoded = answerBody == null ? null : answerBody.getChildTextTrim("bankMsg");
            // The MIME decoder accepts line breaks inside the Base64. A missing bankMsg yields an
            // empty string.
            return encoded == null ? "" : new String(Base64.getMimeDecoder().decode(encoded), charset);
        } catch (IOException | org.jdom2.JDOMException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
