/*
 * Sends a single salary or ordinary payment to the bank as a C001 transfer and reads back the
 * result; ordinary payments come here only while authorized payment is off. pack checks that the
 * request holds one payment and fills a Param element from PaymentInfo and the bank parameters. It
 * returns the bare XML when the protocol is http and wraps it with Packer.createCommonMsg
 * otherwise. configFactory applies the same exchangeProtocol test to pick the connection setup, so
 * the two must stay in step. parse hands the reply to PayParser, and status follow-up runs through
 * CompanyQueryPayImpl.
 */
package kd.ebg.aqap.banks.psbc.srdc.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.srdc.BankBusinessConfig;
import kd.ebg.aqap.banks.psbc.srdc.Packer;
import kd.ebg.aqap.banks.psbc.srdc.service.payment.PayParser;
import kd.ebg.aqap.banks.psbc.srdc.util.PackerUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 转账支付（C001）
 *
 */
public class CompanyPayImpl extends AbstractPayImpl implements IPay {
    /**
     * One payment per request; pack enforces this by rejecting arrays longer than one.
     */
    public int getBatchSize() {
        return 1;
    }

    /**
     * The status of a C001 payment is followed up with the 1007 query class.
     */
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "C001";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("转账支付","CompanyPayImpl_1","ebg-aqap-banks-psbc-srdc",new Object[0]);
    }

    /**
     * Salary payments always match here; plain "pay" matches only while isPaymetByAuthorized is
     * false, the exact complement of AuthorizedPayImpl.match, so each plain payment lands in one
     * of the two classes. Both comparisons ignore case.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {//3、转账支付
        //1、工资
             return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) ||
                //2、结算后转账
                ("pay".equalsIgnoreCase(paymentInfo.getSubBizType())&& !BankBusinessConfig.isPaymetByAuthorized())  ;
    }

    public String pack(BankPayRequest request) {

        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // More than one payment is refused with a service exception; an empty array is not checked
        // here and fails at index 0 below.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("转账支付(C001)不支持批量付款。","CompanyPayImpl_2","ebg-aqap-banks-psbc-srdc",new Object[0]));
        }
        PaymentInfo paymentInfo = paymentInfos[0];
       

        Element root = Packer.createReqRootElement("C001");
        Element Param = JDomUtils.addChild(root, "Param");

        JDomUtils.addChild(Param, "Pay_Account", paymentInfo.getAccNo());
        JDomUtils.addChild(Param, "Pay_Name", paymentInfo.getAccName());
        JDomUtils.addChild(Param, "Sub_Pay_Account", "");
        JDomUtils.addChild(Param, "Sub_Pay_Name", "");

        JDomUtils.addChild(Param, "Rec_Name", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(Param, "Rec_Account", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(Param, "Rec_Bank", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(Param, "Rec_Bank_Id", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(Param, "Amount", PackerUtils.convertYuan2CentStr(paymentInfo.getAmount()));
        JDomUtils.addChild(Param, "Currency", paymentInfo.getCurrency());

        // EnterpriseID is read here, before setKdFlagIDByBankDetailSeqID runs further down, so it
        // carries the seq id as it stands at this point.
        JDomUtils.addChild(Param, "EnterpriseID", paymentInfo.getBankDetailSeqId());
      

        JDomUtils.addChild(Param, "VoucherID", "");//付款用途
        JDomUtils.addChild(Param, "Area_Code", "");//区域号
        JDomUtils.addChild(Param, "Usage", "");//对公转账汇款用途

        JDomUtils.addChild(Param, "Abs_Code", "");//摘要代码

        String remark = "";
        // The flag call happens before getBankDetailSeqId is read for the remark, so the joined
        // remark sees paymentInfo as it is after that call.
        if(BankBusinessConfig.isAddKDFlagToPay()){
            //拼接业务参考号
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
            remark = BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), paymentInfo.getExplanation());
        }else{
            remark = paymentInfo.getExplanation();
        }

        // The remark goes through substringChinese with a limit of 40 and the request charset, the
        // same charset used to serialize the XML below.
        JDomUtils.addChild(Param, "Remark", PaymentUtil.substringChinese(false, remark, 40, RequestContextUtils.getCharset()));

        // Same_Bank and Same_City use 0 for yes and 1 for no, while Hurry_Flag and Person_Flag use
        // 1 for yes; a same-bank, non-urgent payment therefore gives Same_Bank 0 and Hurry_Flag 0.
        JDomUtils.addChild(Param, "Same_Bank", paymentInfo.is2SameBank() ? "0" : "1");
        JDomUtils.addChild(Param, "Same_City", paymentInfo.is2SameCity() ? "0" : "1");
        JDomUtils.addChild(Param, "Hurry_Flag", paymentInfo.is2Urgent() ? "1" : "0");
        JDomUtils.addChild(Param, "Xchg_Code", "");
        JDomUtils.addChild(Param, "Person_Flag", paymentInfo.is2Individual() ? "1" : "0");

        JDomUtils.addChild(Param, "Reserved1", "");
        JDomUtils.addChild(Param, "Reserved2", "");
        JDomUtils.addChild(Param, "Reserved3", "");
        JDomUtils.addChild(Param, "Reserved4", "");


        // optimize runs after every child has been added and before serialization.
        PackerUtils.optimize(Param);

        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2String(root, encoding);
        String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        // Only the exact strings "http" and "HTTP" take this branch; a value such as "Http", or
        // null, goes through createCommonMsg.
        if ("http".equals(protocol)||"HTTP".equals(protocol)) {
            return xmlStr;
        }
        return Packer.createCommonMsg(xmlStr);
    }

    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {

        return new PayParser().parser(request, responseStr);
    }

    /**
     * Must stay in step with the protocol test in pack: the http branch sets the URI from
     * exchangeUri with a GBK XML content type, and any other value keeps the parent setup and adds
     * a text/xml Content-Type.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        if ("http".equals(protocol)||"HTTP".equals(protocol)) {
            //如果是http直连的话 需要设置请求的路径
            String requesturl = RequestContextUtils.getBankParameterValue("exchangeUri");
            factory.setUri(requesturl);
            factory.setHttpHeader("content-type","application/xml;charset=GBK");
        } else {
            super.configFactory(factory);
            factory.setHttpHeader("Content-Type", "text/xml");
        }
    }
}
