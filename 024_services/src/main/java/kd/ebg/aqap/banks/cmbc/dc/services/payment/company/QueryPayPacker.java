/*
 * Writes the qryXfer query message: a header from Packer.createMessageWithHead, then an xDataBody
 * holding a newly generated sequence as trnId and the first payment's package id as insId,
 * serialized in the request context's charset.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.company;

import kd.ebg.aqap.banks.cmbc.dc.services.Constants;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPacker implements Constants {

    public static String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        Element root = Packer.createMessageWithHead("qryXfer");

        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody, "trnId", Sequence.genSequence());
        // Only index zero is read, so an empty array throws and any later entries are ignored.
        JDomUtils.addChild(xdataBody, "insId", paymentInfos[0].getPackageId());

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

}
