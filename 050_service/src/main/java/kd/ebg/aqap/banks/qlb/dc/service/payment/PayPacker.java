/*
 * Builds the signed request for one transfer, using transaction CBE003 when payer and payee are at
 * the same bank and CBE004 otherwise. Both builders fill the ReqParam node under the common head,
 * serialize the tree as GBK, sign that text with SignHelper and wrap the signature with the
 * transaction code. The cross-bank message also carries the payee bank's CNAPS number and a
 * normal/urgent flag.
 */
package kd.ebg.aqap.banks.qlb.dc.service.payment;

import kd.ebg.aqap.banks.qlb.dc.service.BankBusinessConfig;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Constants;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Packer;
import kd.ebg.aqap.banks.qlb.dc.service.utils.SignHelper;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 行内走 CBE003，行外走 CBE004
 */
public class PayPacker implements QLB_Constants {


    public PayPacker() {
    }

    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // Only the first payment is read, since PayImpl fixes the batch size at one. The same-bank
        // flag alone decides which transaction code is used.
        if (paymentInfos[0].is2SameBank()) {
            return createSameBankPaymentMessage(paymentInfos[0]);
        }
        return createDifBankPaymentMessage(paymentInfos[0]);
    }

    /**
     * 组装行内支付实际报文包
     */
    private String createSameBankPaymentMessage(PaymentInfo paymentInfo) throws EBServiceException {

        //交易代码：CBE003

        Element rootElement = QLB_Packer.createCommonHead("CBE003", paymentInfo.getPackageId());
        // ReqParam is taken from opReq in the head built by QLB_Packer, and the fields below are
        // appended to it in the order written.
        Element ReqParam = rootElement.getChild("opReq").getChild("ReqParam");

        JDomUtils.addChild(ReqParam, "payAccount", paymentInfo.getAccNo());//付款人账号
        JDomUtils.addChild(ReqParam, "recAccount", paymentInfo.getIncomeAccNo());// 收款人账号
        JDomUtils.addChild(ReqParam, "recAccountName", paymentInfo.getIncomeAccName());//收款方名称
        JDomUtils.addChild(ReqParam, "payAmount", BigDecimalHelper.plain2(paymentInfo.getAmount()));// 支付金额
        JDomUtils.addChild(ReqParam, "currencyType", paymentInfo.getCurrency());//币种，必填
        // For same-bank transfers the purpose text goes in remarks, while the cross-bank message
        // carries it as payUse.
        JDomUtils.addChild(ReqParam, "remarks", addKDFlag(paymentInfo));//用途备注信息

        /**
         * 预留字段
         */
        JDomUtils.addChild(ReqParam, "ReqReserved1", "");
        JDomUtils.addChild(ReqParam, "ReqReserved2", "");


        // Serialization and signing must come after every child is added, because the signature
        // covers this exact GBK text.
        String xmlMsg = JDomUtils.root2String(rootElement, "GBK");
        SignHelper signHelper = new SignHelper();
        String signData = signHelper.sign(xmlMsg);

        return QLB_Packer.packRequestMsg("CBE003", signData);
    }

    /**
     * 跨行支付实际报文包
     * @param paymentInfo
     * @return
     * @throws EBServiceException
     */
    private String createDifBankPaymentMessage(PaymentInfo paymentInfo) throws EBServiceException {

        //交易代码：CBE004
        Element rootElement = QLB_Packer.createCommonHead("CBE004", paymentInfo.getPackageId());
        Element ReqParam = rootElement.getChild("opReq").getChild("ReqParam");

        JDomUtils.addChild(ReqParam, "payAccount", paymentInfo.getAccNo());//付款人账号
        JDomUtils.addChild(ReqParam, "recAccount", paymentInfo.getIncomeAccNo());// 收款人账号
        JDomUtils.addChild(ReqParam, "recAccountName", paymentInfo.getIncomeAccName());//收款方名称
        JDomUtils.addChild(ReqParam, "payAmount", BigDecimalHelper.plain2(paymentInfo.getAmount()));// 支付金额
        JDomUtils.addChild(ReqParam, "currencyType", paymentInfo.getCurrency());//币种，必填
        JDomUtils.addChild(ReqParam, "payUse", addKDFlag(paymentInfo));//资金用途，必填
        JDomUtils.addChild(ReqParam, "unionBankNo", paymentInfo.getIncomeCnaps());//收款方开户行联行号，必填
        JDomUtils.addChild(ReqParam, "rmtType", paymentInfo.is2Urgent() ? "U" : "N");//"N"：普通汇款    "U"：加急汇款

        /**
         * 预留字段
         */
        JDomUtils.addChild(ReqParam, "ReqReserved1", "");
        JDomUtils.addChild(ReqParam, "ReqReserved2", "");


        String xmlMsg = JDomUtils.root2String(rootElement, "GBK");
        SignHelper signHelper = new SignHelper();
        String signData = signHelper.sign(xmlMsg);
        return QLB_Packer.packRequestMsg("CBE004", signData);
    }

    private String addKDFlag(PaymentInfo paymentInfo) {
        String explan = paymentInfo.getExplanation();
        if (BankBusinessConfig.isAddKDFlag()) {
            explan = paymentInfo.getBankDetailSeqId() + "@KD" + explan;
        }
        return explan;
    }

}
