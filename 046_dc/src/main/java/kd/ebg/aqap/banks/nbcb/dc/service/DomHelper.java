package kd.ebg.aqap.banks.nbcb.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * XML helpers: required children with a readable error, and compact serialisation.
 */
public class DomHelper {

    public static Element getChildElementNotNull(Element element, String childName) {
        Element child = element.getChild(childName);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回数据中未包含节点<%s>,请检查返回数据是否正确",
                    "DomHelper_0", "ebg-aqap-banks-nbcb-dc", new Object[0]), childName));
        }
        return child;
    }

    public static String getChildTextNotNull(Element element, String childName) {
        return getChildTextNotNull(element, childName, childName);
    }

    /**
     * A present but empty child gives ""; an absent one throws, naming it with the tips.
     */
    public static String getChildTextNotNull(Element element, String childName, String tips) {
        String text = element.getChildText(childName);
        if (text == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回数据中未包含子节点 <%1$s>(%2$s),请检查返回数据是否正确",
                    "DomHelper_1", "ebg-aqap-banks-nbcb-dc", new Object[0]), childName, tips));
        }
        return text.trim();
    }

    public static String getChildText(Element element, String childName) {
        return element.getChildText(childName);
    }

    /**
     * The document without line breaks or indentation, declaring the given encoding.
     */
    public static String doc2StringPlain(Document document, String charset) {
        return new XMLOutputter(Format.getRawFormat().setEncoding(charset)).outputString(document);
    }

    /**
     * The element alone, without an XML declaration, line breaks or indentation.
     */
    public static String element2StringPlain(Element element, String charset) {
        return new XMLOutputter(Format.getRawFormat().setEncoding(charset).setOmitDeclaration(true)).outputString(element);
    }
}
