package kd.ebg.aqap.banks.cib.dc.services;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.cib.dc.CIBDCMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Builds the frame of a CIB direct-link (FOX) request: root FOX with the sign-on block
 * SIGNONMSGSRQV1/SONRQ (client time, customer number CID, operator USERID and password USERPASS).
 * Callers add SECURITIES_MSGSRQV1 with their transaction.
 */
public class CIB_DC_Packer {

    public static Element buildHeadMessage() {
        Element fox = new Element("FOX");
        Element signon = JDomUtils.addChild(fox, "SIGNONMSGSRQV1");
        Element sonrq = JDomUtils.addChild(signon, "SONRQ");
        JDomUtils.addChild(sonrq, "DTCLIENT", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH:mm:ss")));
        JDomUtils.addChild(sonrq, "CID", RequestContextUtils.getBankParameterValue(CIBDCMetaDataImpl.CID));
        JDomUtils.addChild(sonrq, "USERID", RequestContextUtils.getBankParameterValue(CIBDCMetaDataImpl.OPNO));
        JDomUtils.addChild(sonrq, "USERPASS", RequestContextUtils.getBankParameterValue(CIBDCMetaDataImpl.CIPH));
        JDomUtils.addChild(sonrq, "GENUSERKEY", "N");
        JDomUtils.addChild(sonrq, "APPID", "");
        JDomUtils.addChild(sonrq, "APPVER", "");
        return fox;
    }

    /**
     * Adds SECURITIES_MSGSRQV1/&lt;transaction&gt;/TRNUID to a new frame and returns the transaction
     * element.
     */
    public static Element buildTransaction(String transaction, String trnuid) {
        Element fox = buildHeadMessage();
        Element msg = JDomUtils.addChild(fox, "SECURITIES_MSGSRQV1");
        Element trn = JDomUtils.addChild(msg, transaction);
        JDomUtils.addChild(trn, "TRNUID", trnuid);
        return trn;
    }

    /**
     * The whole message of a transaction element built by buildTransaction.
     */
    public static String toMessage(Element transaction) {
        return JDomUtils.root2String(transaction.getDocument() == null ? root(transaction) : transaction.getDocument().getRootElement(),
                RequestContextUtils.getCharset());
    }

    private static Element root(Element e) {
        Element root = e;
        while (root.getParentElement() != null) {
            root = root.getParentElement();
        }
        return root;
    }
}
