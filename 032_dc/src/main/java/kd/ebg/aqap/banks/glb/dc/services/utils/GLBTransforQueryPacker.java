/*
 * Builds the signed XML request that asks the bank for the status of earlier transfers. GLBPacker
 * supplies the head element for the given transaction code, and getTransforQueryRequestBody adds
 * one group of query fields for each payment. The plain serialization of head followed by body is
 * signed with GLBPacker.sign. The final string is concatenated by hand, so the order head, body,
 * sign is fixed by that concatenation and not by the element tree.
 */
package kd.ebg.aqap.banks.glb.dc.services.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class GLBTransforQueryPacker {
    /**
     * Head and body are attached to the root before signing because they are read back through
     * getChild. The signature covers exactly their two serializations joined together.
     */
    public static String packQueryPay(PaymentInfo[] paymentInfos,String transCode) {
        Element ebank_root=new Element("ebank");

        JDomUtils.addChild(ebank_root,GLBPacker.getHeadPackerData(transCode));
        JDomUtils.addChild(ebank_root,getTransforQueryRequestBody(paymentInfos));
        //签名

        String headtosign=JDomUtils.element2StringPlain(ebank_root.getChild("head"), RequestContextUtils.getCharset());
        String bodytosign=JDomUtils.element2StringPlain(ebank_root.getChild("body"), RequestContextUtils.getCharset());

        String reqstMsg=headtosign+bodytosign;

        String sign= GLBPacker.sign(reqstMsg);

        JDomUtils.addChild(ebank_root,"sign",sign);
        // The variable is reused to hold the serialized sign element with its markup, so it can be
        // appended after head and body.
        sign=JDomUtils.element2StringPlain(ebank_root.getChild("sign"), RequestContextUtils.getCharset());

        //拼接请求报文，并去除空白字符
        String requestXml="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+"<ebank>"+ GLBStringUtils.replaceBlank(reqstMsg)+GLBStringUtils.replaceBlank(sign)+"</ebank>";

        return requestXml;
    }

    private static Element getTransforQueryRequestBody(PaymentInfo[] paymentInfos) {
        Element body=new Element("body");
        // Each payment appends its fields straight into the one body element, always in the same
        // order. A payment that lacks the orderFlowNo system field aborts the whole request with a
        // service exception, so an empty flow number is never sent.
        for (int i = 0; i < paymentInfos.length; i++) {
            JDomUtils.addChild(body,"searchPayAccount",paymentInfos[i].getAccNo());
            JDomUtils.addChild(body,"searchRecAccount",paymentInfos[i].getIncomeAccNo());
            JDomUtils.addChild(body,"beginDate","");
            JDomUtils.addChild(body,"endDate","");
            // 付款时银行返回的网银流水号
            String orderFlowNo= PaymentInfoSysFiled.get(paymentInfos[i],"orderFlowNo");
            if (StringUtils.isEmpty(orderFlowNo)) {
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("银行未返回网银流水号。", "GLBTransforQueryPacker_0",
                                "ebg-aqap-banks-glb-dc", new Object[0]));
            }
            JDomUtils.addChild(body,"orderFlowNo",orderFlowNo);
            JDomUtils.addChild(body,"turnPageBeginPos","");
            JDomUtils.addChild(body,"orderState","");

            // Same-bank payments are sent with business code 020100 and all others with 020102.
            if(paymentInfos[i].is2SameBank()){//行内转账
                JDomUtils.addChild(body,"businessCode","020100");//业务种类
            } else {
                JDomUtils.addChild(body,"businessCode","020102");
            }
        }
        return body;

    }


}
