package kd.ebg.aqap.proxy.oversea.utils;

import java.io.StringReader;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

/**
 * XML helpers for the bank files (namespaced ISO 20022 documents) over JDOM 2.
 */
public class JDom11Utils {

    private JDom11Utils() {
    }

    /**
     * Parses the XML text. The text is already decoded, so the encoding only names it in errors.
     * DOCTYPE declarations are refused, so a file cannot make the parser read other files.
     */
    public static Document str2Doc(String xml, String encode) {
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder.setExpandEntities(false);
            return builder.build(new StringReader(xml));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format("XML (%s) cannot be read: %s", encode, e.getMessage()), e);
        }
    }

    /** The child, or null when missing. */
    public static Element getChildElement(Element parent, String name, Namespace namespace) {
        return parent == null ? null : parent.getChild(name, namespace);
    }

    /** The child; a missing one is an error naming it. */
    public static Element getUnNullChildElement(Element parent, String name, Namespace namespace) {
        Element child = getChildElement(parent, name, namespace);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format("XML element %s has no child %s.",
                    parent == null ? null : parent.getName(), name));
        }
        return child;
    }

    /** The child's trimmed text; a missing child or an empty text is an error naming it. */
    public static String getUnNuLLChildText(Element parent, String name, Namespace namespace) {
        String text = getUnNullChildElement(parent, name, namespace).getTextTrim();
        if (text.isEmpty()) {
            throw EBExceiptionUtil.serviceException(String.format("XML element %s has an empty %s.", parent.getName(), name));
        }
        return text;
    }
}
