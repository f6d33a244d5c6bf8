/*
 * Extends the shared JDOM helpers with one method that builds a named child element, optionally
 * filled with a CDATA section, and appends it to a given parent.
 */
package kd.ebg.aqap.banks.cdb.ccip.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.CDATA;
import org.jdom2.Element;

/**
 * @Description xml增强工具类
 * 增加CDData标签的添加
 */
public class JDomExtUtils extends JDomUtils {

    /**
     * 新增CDData标签的方式
     *
     * @param root   根元素
     * @param child  子元素
     * @param CDData CDData内容，为空时不添加
     * @return child
     */
    public static Element addChildCDData(Element root, String child, String CDData) {
        // A missing parent is rejected with a localized service exception before any element is
        // built.
        if (null == root) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("根节点为空",
                    "JDomExtUtils_0", "ebg-aqap-banks-cdb-ccip"));
        }
        // An empty child name is refused here, before the element is created.
        if (StringUtils.isEmpty(child)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("子节点名称为空。",
                    "JDomExtUtils_1", "ebg-aqap-banks-cdb-ccip"));
        }
        Element childElement = new Element(child);

        // When CDData is empty the element is still appended, just with no content.
        if (!StringUtils.isEmpty(CDData)) {
            childElement.addContent(new CDATA(CDData));
        }
        // The child is attached before it is returned, so callers can keep adding content to it in
        // place.
        root.addContent(childElement);
        return childElement;
    }


}
