/*
 * Builds the signed CBE005 status query for one earlier transfer. The transfer is identified by
 * the payment's packageId, which the payment request also passed to createCommonHead.
 */
package kd.ebg.aqap.banks.qlb.dc.service.payment;

import kd.ebg.aqap.banks.qlb.dc.service.QLB_Constants;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Packer;
import kd.ebg.aqap.banks.qlb.dc.service.utils.SignHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPacker implements QLB_Constants {


    public static String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // The query's own head gets a freshly generated sequence number, not the packageId it asks
        // about.
        Element rootElement = QLB_Packer.createCommonHead("CBE005", Sequence.genSequence());
        Element ReqParam = rootElement.getChild("opReq").getChild("ReqParam");

        //"有权APP流水号"取值 orderFlowNo
        JDomUtils.addChild(ReqParam, "orderFlowNo", paymentInfos[0].getPackageId());

        /**
         * 预留字段
         */
        JDomUtils.addChild(ReqParam, "ReqReserved1", "");
        JDomUtils.addChild(ReqParam, "ReqReserved2", "");
        // As in PayPacker, the GBK text is signed only after every field is in place.
        String xmlMsg = JDomUtils.root2String(rootElement, "GBK");
        SignHelper signHelper = new SignHelper();
        String signData = signHelper.sign(xmlMsg);
        return QLB_Packer.packRequestMsg("CBE005", signData);
    }

}
