/*
 * Finds tags in raw bank reply text and required child elements in parsed XML. When one is
 * missing, it throws a localized service exception that names the stage and the missing node,
 * instead of returning -1 or null. The signing and response-parsing code call it so that a missing
 * tag stops processing with a readable message.
 */
package kd.ebg.aqap.banks.spdb.opa.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

/**
 * 检查一些其他方法需要的参数问题，使用此方法，可以快速识别程序出错的原因。
 */
public class Check {
    /**
     * Returns the first occurrence of node; dataType only labels the error. For example, node
     * "<result>" in "ab<result>0" gives 2.
     */
    private static int getIndex(String dataType, String signed, String node) {
        int index = signed.indexOf(node);
        if (-1 == index) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("%1$s 银行响应数据中没有包含%2$s节点", "Check_6",
                            "ebg-aqap-banks-spdb-opa",
                            new Object[0]), dataType,
                    node));
        }
        return index;
    }

    public static int getDecodeSignIndex(String signed, String node) {
        return getIndex(ResManager.loadKDString("验证签名", "Check_2", "ebg-aqap-banks-spdb-opa", new Object[0]),
                signed, node);
    }

    public static int getSignIndex(String signed, String node) {
        return getIndex(ResManager.loadKDString("签名", "Check_3", "ebg-aqap-banks-spdb-opa", new Object[0]),
                signed, node);
    }

    /**
     * Only a direct child with no namespace is looked up, and the error message prints the parent
     * element itself.
     */
    public static Element checkNoNullChildElement(Element parent, String node) {
        Element child = parent.getChild(node);
        if (null == child) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString(
                            "节点%1$s中没有包含子节点%2$s节点,请检查银行响应报文是否包含该节点.",
                            "Check_7",
                            "ebg-aqap-banks-spdb-opa",
                            new Object[0]), parent, node));
        }
        return child;
    }
}
