/*
 * Adds to the shared JDOM helpers a method that appends a named child holding its value as a CDATA
 * section, so markup characters in the value are not escaped.
 */
package kd.ebg.aqap.banks.ccb.ccip.utils;

import com.google.common.collect.Lists;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.CDATA;
import org.jdom2.Element;

public class JDomExtUtils extends JDomUtils {

    public static Element addChildCDData (Element root,
                                          String child, String  CDData){
        // A null root or an empty child name is rejected with a service exception before any
        // element is created.
        if (null == root) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("根节点为空","JDomExtUtils_0",
                    "ebg-aqap-banks-ccb-ccip",new Object[0]));
        }

        if (StringUtils.isEmpty(child)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("子节点名称为空。","JDomExtUtils_1",
                    "ebg-aqap-banks-ccb-ccip",new Object[0]));
        }
        Element childElement = new Element(child);
        // A null or empty value leaves the new child with no content instead of an empty CDATA
        // section.
        if (!StringUtils.isEmpty(CDData)){
            childElement.setContent(Lists.newArrayList(new CDATA(CDData)));
        }
        root.addContent(childElement);
        return childElement;
    }
}
