/*
 * Builds the qryBatchXfer request: Packer's message head, a new trnId from Sequence, and insId set
 * to the batch serial, written in the request charset.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.batch;

import kd.ebg.aqap.banks.cmbc.dc.services.Constants;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * The result query of a batch (qryBatchXfer): insId is the batch serial the batch was sent with.
 */
public class QueryPayPacker implements Constants {

    private QueryPayPacker() {
    }

    /**
     * paymentInfos must be non-empty; only element 0 is read, so its batch serial stands for all.
     */
    public static String packQueryPay(PaymentInfo[] paymentInfos) {
        Element root = Packer.createMessageWithHead("qryBatchXfer");
        Element body = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(body, "trnId", Sequence.genSequence());
        JDomUtils.addChild(body, "insId", paymentInfos[0].getBankBatchSeqId());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
}
