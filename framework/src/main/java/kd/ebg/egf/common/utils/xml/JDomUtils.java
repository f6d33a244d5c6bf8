package kd.ebg.egf.common.utils.xml;

import java.io.IOException;
import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;
import org.jdom2.output.Format;
import org.jdom2.output.LineSeparator;
import org.jdom2.output.XMLOutputter;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Building, reading and writing bank XML messages (jdom2). Banks may extend this class with
 * their own helpers. Missing mandatory nodes and text that is not XML throw the gateway's
 * service exception.
 */
public class JDomUtils {

    protected JDomUtils() {
    }

    /** A new element to be the root of a message. */
    public static Element createRoot(String name) {
        return new Element(name);
    }

    /** A new empty child of parent; the child is returned. */
    public static Element addChild(Element parent, String name) {
        checkParent(parent, name);
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    /** A new child of parent holding the text (a null text leaves it empty); the child is returned. */
    public static Element addChild(Element parent, String name, String text) {
        Element child = addChild(parent, name);
        if (text != null) {
            child.setText(text);
        }
        return child;
    }

    /** Appends child to parent and returns child. */
    public static Element addChild(Element parent, Element child) {
        if (parent == null || child == null) {
            throw EBExceiptionUtil.serviceException("XML parent or child element is null.");
        }
        parent.addContent(child);
        return child;
    }

    /** A new empty child of parent carrying one attribute; the child is returned. */
    public static Element addChildAttribute(Element parent, String name, String attributeName, String attributeValue) {
        Element child = addChild(parent, name);
        child.setAttribute(attributeName, attributeValue);
        return child;
    }

    /** The first child of that name, or null (also for a null parent). */
    public static Element getChildElement(Element parent, String name) {
        return parent == null ? null : parent.getChild(name);
    }

    /** The first child of that name; a missing one throws. */
    public static Element getChildElementNotNull(Element parent, String name) {
        Element child = getChildElement(parent, name);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format("XML node %s is missing.", name));
        }
        return child;
    }

    /** The text of the child, or null when parent or child is missing. */
    public static String getChildText(Element parent, String name) {
        return parent == null ? null : parent.getChildText(name);
    }

    /** The trimmed text of the child, or null when parent or child is missing. */
    public static String getChildTextTrim(Element parent, String name) {
        return parent == null ? null : parent.getChildTextTrim(name);
    }

    /** The text of the child, or "" when parent or child is missing. */
    public static String getChildTextNullAsBlank(Element parent, String name) {
        String text = getChildText(parent, name);
        return text == null ? "" : text;
    }

    /** The text of the child; a missing child throws. */
    public static String getChildTextNotNull(Element parent, String name) {
        return getChildTextNotNull(parent, name, name);
    }

    /** The text of the child; a missing child throws, naming it by description. */
    public static String getChildTextNotNull(Element parent, String name, String description) {
        String text = getChildText(parent, name);
        if (text == null) {
            throw missing(name, description);
        }
        return text;
    }

    /** The trimmed text of the child; a missing child throws, naming it by description. */
    public static String getChildTextTrimNotNull(Element parent, String name, String description) {
        String text = getChildTextTrim(parent, name);
        if (text == null) {
            throw missing(name, description);
        }
        return text;
    }

    /** The root element of the XML text; empty or malformed text throws. */
    public static Element string2Root(String xml, String charsetName) {
        if (xml == null || xml.trim().isEmpty()) {
            throw EBExceiptionUtil.serviceException("The message is empty, not XML.");
        }
        SAXBuilder builder = new SAXBuilder(XMLReaders.NONVALIDATING);
        builder.setExpandEntities(false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            return builder.build(new StringReader(xml.trim())).getRootElement();
        } catch (JDOMException | IOException e) {
            throw EBExceiptionUtil.serviceException("The message is not valid XML: " + e.getMessage(), e);
        }
    }

    /** The element as a document with the XML declaration (encoding charsetName), no added indent. */
    public static String root2String(Element root, String charsetName) {
        return new XMLOutputter(Format.getRawFormat().setEncoding(charsetName)).outputString(asDocument(root));
    }

    /** As root2String, on one line: no line break after the declaration. */
    public static String root2StringNoIndentLineNoSeparator(Element root, String charsetName) {
        Format format = Format.getRawFormat().setEncoding(charsetName).setLineSeparator(LineSeparator.NONE);
        return new XMLOutputter(format).outputString(asDocument(root));
    }

    /** The element alone, without the XML declaration, no added indent. */
    public static String root2StringWithoutXMLDeclaration(Element root, String charsetName) {
        return element2StringPlain(root, charsetName);
    }

    /** The element alone, without the XML declaration, indented. */
    public static String root2StringWithoutXMLDecAndPrettyFormat(Element root, String charsetName) {
        return new XMLOutputter(Format.getPrettyFormat().setEncoding(charsetName)).outputString(root);
    }

    /** The element alone as written, without declaration or added white space. */
    public static String element2StringPlain(Element element, String charsetName) {
        return new XMLOutputter(Format.getRawFormat().setEncoding(charsetName)).outputString(element);
    }

    /** The element's own document when it is a document root, else a new document over a copy. */
    private static Document asDocument(Element root) {
        return root.isRootElement() ? root.getDocument() : new Document(root.clone());
    }

    private static void checkParent(Element parent, String name) {
        if (parent == null) {
            throw EBExceiptionUtil.serviceException("XML parent element is null.");
        }
        if (name == null || name.isEmpty()) {
            throw EBExceiptionUtil.serviceException("XML child name is empty.");
        }
    }

    private static RuntimeException missing(String name, String description) {
        return EBExceiptionUtil.serviceException(String.format("XML node %s (%s) is missing.", name, description));
    }
}
