package kd.ebg.aqap.banks.cmb.dc.service;

import kd.ebg.aqap.banks.cmb.dc.CmbMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The frame of a CMB direct-link request: CMBSDKPGK with INFO (function name FUNNAM, data type 2
 * for XML, login name LGNNAM). Callers add the function's input elements.
 */
public class CMB_DC_Packer {

    public static Element packRoot(String funnam) {
        Element root = new Element("CMBSDKPGK");
        Element info = JDomUtils.addChild(root, "INFO");
        JDomUtils.addChild(info, "FUNNAM", funnam);
        JDomUtils.addChild(info, "DATTYP", "2");
        JDomUtils.addChild(info, "LGNNAM", RequestContextUtils.getBankParameterValue(CmbMetaDataImpl.LGNNAM));
        return root;
    }
}
