/*
 * Adds a named child element to an existing JDOM element, optionally filling it with one CDATA
 * section, on top of the XML helpers it inherits.
 */
package kd.ebg.aqap.banks.cexim.dc.util;

import com.google.common.collect.Lists;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.CDATA;
import org.jdom2.Element;

public class JDomExtUtils extends JDomUtils {

    public static Element addChildCDData(Element root, String child, String CDData) {
        // A null root or an empty child name throws a service exception before anything is
        // attached.
        if (null == root) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("根节点为空", "JDomExtUtils_0", "ebg-aqap-banks-ccb-ccip", new Object[0]));
        } else if (StringUtils.isEmpty(child)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("子节点名称为空。", "JDomExtUtils_1", "ebg-aqap-banks-cexim-dc", new Object[0]));
        } else {
            Element childElement = new Element(child);
            // Null or empty text still attaches the child, but as an empty element such as
            // <Memo/>.
            if (!StringUtils.isEmpty(CDData)) {
                // CDATA content is written verbatim, so characters like < and & in the text need
                // no escaping.
                childElement.setContent(Lists.newArrayList(new CDATA[]{new CDATA(CDData)}));
            }

            root.addContent(childElement);
            // Returns the new child so callers can nest further elements under it.
            return childElement;
        }
    }


}
