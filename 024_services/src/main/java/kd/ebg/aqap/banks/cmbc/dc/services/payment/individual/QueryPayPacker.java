/*
 * Builds the individual qryXfer query: a header from Packer, then trnId from a freshly generated
 * sequence and insId from the first payment's package id, returned as a string in the context
 * charset.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.individual;

import kd.ebg.aqap.banks.cmbc.dc.services.Constants;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询入账成败的报文类
 */
public class QueryPayPacker implements Constants {

    public static String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        /*
         * xDataBody: trnId 为新生成的流水号
         *          insId 为 package id
         */
        Element root = Packer.createMessageWithHead("qryXfer");

        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody, "trnId", Sequence.genSequence());
        // This is the same package id that the CostReimb packers send as insId. Index zero is
        // assumed present, so an empty array throws.
        JDomUtils.addChild(xdataBody, "insId", paymentInfos[0].getPackageId());

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

}
