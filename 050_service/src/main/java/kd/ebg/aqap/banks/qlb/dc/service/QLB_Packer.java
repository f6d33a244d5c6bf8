/*
 * Builds outgoing requests. createCommonHead makes the XML skeleton that a request starts from.
 * packRequestMsg joins a transaction code and signed data with the same "|#" separator that
 * QLB_Parser.getRespXml splits responses on.
 */
package kd.ebg.aqap.banks.qlb.dc.service;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QLB_Packer implements QLB_Constants {
    public static Element createCommonHead(String tr_code, String req_no)
            throws EBServiceException {
        Element root = new Element("QLBankData");

        Element opReq = JDomUtils.addChild(root, "opReq");
        JDomUtils.addChild(opReq, "bsnCode", tr_code);
        // The customer number comes from the bank login parameter registered under
        // QlbMeataDataImpl.CST_NO.
        JDomUtils.addChild(opReq, "cstNo", RequestContextUtils.getBankParameterValue(QlbMeataDataImpl.CST_NO));
        JDomUtils.addChild(opReq, "serialNo", req_no);
        // The time is taken when the head is built, not when the message is sent.
        JDomUtils.addChild(opReq, "reqTime", DateTimeUtils.format(new Date(), "yyyyMMddHHmmss"));
        // ReqParam is left empty so the caller can add the transaction's own fields under it.
        JDomUtils.addChild(opReq, "ReqParam");
        return root;
    }

    public static String packRequestMsg(String trans_code, String signData) {
        StringBuilder buffer = new StringBuilder();
        // For example, "CBE001" and signed text S give "CBE001|#S".
        buffer.append(trans_code);
        buffer.append("|#");
        buffer.append(signData);
        return buffer.toString();
    }

}
