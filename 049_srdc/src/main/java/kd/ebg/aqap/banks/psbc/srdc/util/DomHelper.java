/*
 * Reads child nodes of JDOM elements in bank replies. Missing nodes are handled in one of three
 * ways: a service exception naming the node, a null, or an empty string.
 */
package kd.ebg.aqap.banks.psbc.srdc.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

public class DomHelper {
    public DomHelper() {
    }

    public static String getChildTextNotNull(Element element, String childName, String tips) {
        String text = element.getChildText(childName);
        // getChildText gives null only when the child is missing, so an empty child returns "" and
        // passes this check.
        if (null == text) {
            // The message includes both the child's name and the caller's tips text, so the
            // failing field can be found.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回数据中未包含子节点 <%1$s>(%2$s),请检查返回数据是否正确",
                    "DomHelper_4","ebg-aqap-banks-psbc-srdc", new Object[0]), childName, tips));
        } else {
            return text;
        }
    }

    public static String getChildText(Element element, String childName) {
        return element.getChildText(childName);
    }

    public static String getChildTextNullAsBlank(Element element, String childName) {
        String text = element.getChildText(childName);
        // A missing child becomes "", so callers need no null check.
        return null == text ? "" : text;
    }

    public static Element getChildElementNotNull(Element element, String childName) {
        // A missing child throws here instead of returning null.
        Element child = element.getChild(childName);
        if (null == child) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回数据中未包含节点<%s>,请检查返回数据是否正确",
                    "DomHelper_5","ebg-aqap-banks-psbc-srdc", new Object[0]), childName));
        } else {
            return child;
        }
    }
}
