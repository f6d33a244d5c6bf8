/*
 * Builds a small message with JDomUtils, writes it three ways and parses it back, then checks how
 * child lookups treat present and missing nodes. The second test shows that missing required
 * nodes, non-XML input and a null parent all surface as EBServiceException.
 */
package kd.ebg.egf.common.utils.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import kd.ebg.egf.common.exception.EBServiceException;

class JDomUtilsTest {

    @Test
    void writesAndReadsBackAMessage() {
        Element root = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "code", "0000");
        // The ampersand is escaped to &amp; on write and restored on parse, and the Chinese text
        // has to survive a GBK round trip.
        JDomUtils.addChild(head, "memo", "付款 a&b");
        // Null text gives an empty element, written as "<empty />".
        JDomUtils.addChild(head, "empty", null);

        String withDeclaration = JDomUtils.root2String(root, "GBK");
        assertTrue(withDeclaration.startsWith("<?xml version=\"1.0\" encoding=\"GBK\"?>"));
        // The no-indent variant puts no newline anywhere, not even after the declaration.
        assertTrue(JDomUtils.root2StringNoIndentLineNoSeparator(root, "GBK").indexOf('\n') < 0);
        assertEquals("<ap><head><code>0000</code><memo>付款 a&amp;b</memo><empty /></head></ap>",
                JDomUtils.root2StringWithoutXMLDeclaration(root, "UTF-8"));

        // Parsed with the same GBK encoding it was written in.
        Element parsed = JDomUtils.string2Root(withDeclaration, "GBK");
        Element parsedHead = JDomUtils.getChildElementNotNull(parsed, "head");
        assertEquals("付款 a&b", JDomUtils.getChildTextNotNull(parsedHead, "memo"));
        // A missing child gives "" here but null from getChildText below.
        assertEquals("", JDomUtils.getChildTextNullAsBlank(parsedHead, "none"));
        assertNull(JDomUtils.getChildText(parsedHead, "none"));
        // the root is still free to be placed under another element after writing
        JDomUtils.addChild(new Element("wrap"), root);
    }

    @Test
    void missingNodesAndBadXmlThrowServiceException() {
        Element root = JDomUtils.string2Root("<ap><head/></ap>", "UTF-8");
        assertThrows(EBServiceException.class, () -> JDomUtils.getChildElementNotNull(root, "body"));
        // "code" is absent directly under root (head has no children either).
        assertThrows(EBServiceException.class, () -> JDomUtils.getChildTextTrimNotNull(root, "code", "response code"));
        // Text that is not XML comes out as EBServiceException, not as the parser's own exception.
        assertThrows(EBServiceException.class, () -> JDomUtils.string2Root("0000|not xml", "UTF-8"));
        assertThrows(EBServiceException.class, () -> JDomUtils.addChild(null, "x"));
    }
}
