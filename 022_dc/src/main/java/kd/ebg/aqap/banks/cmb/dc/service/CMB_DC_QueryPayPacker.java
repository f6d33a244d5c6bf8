/*
 * Builds the XML request strings used to query payment status. Each method puts its body under a
 * root from CMB_DC_Packer.packRoot and serializes it with the charset from EBContext or
 * RequestContextUtils. The single-query methods read only the first payment, so they need a
 * non-empty list. The detail and batch queries key on the REQNBR that CMB_DC_PayParser stored
 * under "REQNUBR", so they only give a filled REQNBR after a submission reply has been parsed.
 */
package kd.ebg.aqap.banks.cmb.dc.service;

import java.util.List;

import kd.ebg.aqap.banks.cmb.dc.service.payment.PaymentUtil;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CMB_DC_QueryPayPacker {


    /**
     *
     * @param buscod 交易代码
     */
    public static String packQueryPay(List<PaymentInfo> paymentInfos, String buscod, String yurref) {
        // Only this first payment supplies the date fields; the business code and YURREF come from
        // the caller.
        PaymentInfo paymentInfo = paymentInfos.get(0);

        Element root = CMB_DC_Packer.packRoot("NTQRYSTY");
        Element ntqrystyx1 = JDomUtils.addChild(root, "NTQRYSTYX1");
        JDomUtils.addChild(ntqrystyx1, "BUSCOD", buscod);
        PaymentUtil.addDate(ntqrystyx1, paymentInfo);
        JDomUtils.addChild(ntqrystyx1, "YURREF", yurref);
        String encoding = EBContext.getContext().getCharsetName();
        return JDomUtils.root2String(root, encoding);

    }


    public static String packQueryIndividulPay (List<PaymentInfo> paymentInfos, String buscod, String yurref){
        PaymentInfo paymentInfo = paymentInfos.get(0);

        Element root = CMB_DC_Packer.packRoot("NTAGCINY");
        Element ntacgxinfx1 = JDomUtils.addChild(root, "NTAGCINYX1");
        JDomUtils.addChild(ntacgxinfx1, "BUSCOD",buscod);
        PaymentUtil.addDate(ntacgxinfx1, paymentInfo);
        // DATFLG is always sent as "A" in this query.
        JDomUtils.addChild(ntacgxinfx1, "DATFLG","A");
        JDomUtils.addChild(ntacgxinfx1, "YURREF",yurref);
        String encoding = EBContext.getContext().getCharsetName();
        return JDomUtils.root2String(root, encoding);
    }


    public static String packQueryIndividualDetail(List<PaymentInfo> paymentInfos){
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element root = CMB_DC_Packer.packRoot("GetAgentDetail");
        Element sdkatdqyx = JDomUtils.addChild(root,"SDKATDQYX");
        // Despite the variable name, this is the REQNBR value the parser stored, not the payment's
        // YURREF.
        String yurref = PaymentInfoSysFiled.get(paymentInfo, "REQNUBR");
        JDomUtils.addChild(sdkatdqyx,"REQNBR",yurref);
        return JDomUtils.root2String(root, EBContext.getContext().getCharsetName());
    }

    public static String packQueryBatchIndividualDetail(List<PaymentInfo> paymentInfos) throws EBServiceException {
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element root = CMB_DC_Packer.packRoot("NTAGDINF");
        Element ntagcinyx1 = JDomUtils.addChild(root,"NTAGDINFY1");
        String yurref = PaymentInfoSysFiled.get(paymentInfo, "REQNUBR");
        JDomUtils.addChild(ntagcinyx1,"REQNBR",yurref);
        // Takes the charset from RequestContextUtils, while the two methods above take it from
        // EBContext.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }


    /**
     *  批量查询：每笔付款按REQNBR组装一个NTSTLINFX
     */
    public static String packBatchQueryPay(PaymentInfo[] paymentInfos) {
        Element root = CMB_DC_Packer.packRoot("NTSTLINF");

        // Adds one NTSTLINFX per payment, in array order. An empty array gives a root with no
        // entries.
        for (PaymentInfo paymentInfo : paymentInfos) {
            Element ntst = JDomUtils.addChild(root, "NTSTLINFX");
            JDomUtils.addChild(ntst, "REQNBR", PaymentInfoSysFiled.get(paymentInfo, "REQNUBR"));
        }
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

}
