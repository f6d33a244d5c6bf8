/*
 * Builds the QFACCTMEAS request for one account number, with an in block holding AccNo and two
 * empty reserved fields. The XML is serialized with the request-context charset and wrapped in a
 * message head for the transaction code, using the two-argument head builder, which takes no
 * version.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QFACCTMEASPacker {

    private static final String transCode = "QFACCTMEAS";

    public String packQFACCTMEASMessage(String accNo) {
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "AccNo", accNo);
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHead(requestMessage, transCode);
    }
}
