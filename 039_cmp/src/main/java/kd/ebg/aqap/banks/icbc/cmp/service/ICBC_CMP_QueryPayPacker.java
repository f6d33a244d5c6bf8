package kd.ebg.aqap.banks.icbc.cmp.service;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Packs the status query of ICBC payment instructions (QPAYENT, QPAYPER, QGCOLDIS): the packet
 * asked for is the instruction's packet id (QryfSeqno, the payments' bank batch sequence id).
 */
public class ICBC_CMP_QueryPayPacker {

    public static String packQueryPay(List<PaymentInfo> paymentInfos, String transCode) {
        return pack(paymentInfos, transCode, 0);
    }

    /**
     * The query of a new (compressed) interface: the bank answers the records zipped.
     */
    public static String packQueryPayNew(List<PaymentInfo> paymentInfos, String transCode) {
        return pack(paymentInfos, transCode, 1);
    }

    private static String pack(List<PaymentInfo> paymentInfos, String transCode, int zipFlag) {
        String qryfSeqno = paymentInfos.get(0).getBankBatchSeqId();
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        Element in = JDomUtils.addChild(root.getChild("eb"), "in");
        JDomUtils.addChild(in, "QryfSeqno", qryfSeqno);
        JDomUtils.addChild(in, "QrySerialNo", "");
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");
        String reqMsg = JDomUtils.root2String(root, ICBC_CMP_PayParser.charset());
        String packageID = root.getChild("eb").getChild("pub").getChildText("fSeqno");
        return ICBC_CMP_Packer.createMessageWithHeadForPay(reqMsg, transCode, ICBC_CMP_Packer.DEFAULT_VERSION, zipFlag, packageID);
    }
}
