/*
 * Builds a C002 request that creates a payment instruction to be authorized in online banking,
 * used for plain payments while isPaymetByAuthorized is on. pack takes one payment and adds the
 * voucher number and series number held in the bank parameters payment_Id and credit_Id. It
 * serializes Param as C001 does, but with fewer fields and no optimize step. parse checks the
 * response code, then maps the Result field to a state for the request's payments; only Result 1
 * gives SUBMITED, and every other Result leaves them UNKNOWN for a later sync through
 * CompanyQueryPayImpl. configFactory shares the exchangeProtocol test used by pack.
 */
package kd.ebg.aqap.banks.psbc.srdc.service.payment.company.authorized;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.srdc.BankBusinessConfig;
import kd.ebg.aqap.banks.psbc.srdc.Packer;
import kd.ebg.aqap.banks.psbc.srdc.Parser;
import kd.ebg.aqap.banks.psbc.srdc.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.psbc.srdc.util.DomHelper;
import kd.ebg.aqap.banks.psbc.srdc.util.PackerUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网银授权付款方式：生成支付指令（C002）
 *
 */
public class AuthorizedPayImpl extends AbstractPayImpl implements IPay {
    /**
     * Used only to log the bank serial and transfer date from the reply; neither value is stored
     * on the payments.
     */
    private static final Logger log = LoggerFactory.getLogger(AuthorizedPayImpl.class);

    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "C002";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("网银授权付款方式：生成支付指令（C002）。","AuthorizedPayImpl_1","ebg-aqap-banks-psbc-srdc",new Object[0]);
    }

    /**
     * True only for plain "pay", in any case, while isPaymetByAuthorized is on; salary payments
     * never match here and go to CompanyPayImpl.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {//3、转账支付
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType())&& BankBusinessConfig.isPaymetByAuthorized() ;
    }

    public String pack(BankPayRequest request) {

        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // The same single-payment rule as C001 applies; an empty array fails at index 0.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("生成支付指令（C002）不支持批量付款。","AuthorizedPayImpl_2","ebg-aqap-banks-psbc-srdc",new Object[0]));
        }
        PaymentInfo paymentInfo = paymentInfos[0];
        //由于授权支付需要客户提供企业转账凭证号和系列号，所以数据包字段也有所不同。

        Element root = Packer.createReqRootElement("C002");
        Element Param = JDomUtils.addChild(root, "Param");


        JDomUtils.addChild(Param, "Pay_Account", paymentInfo.getAccNo());

        JDomUtils.addChild(Param, "Rec_Name", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(Param, "Rec_Account", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(Param, "Rec_Bank", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(Param, "Rec_Bank_Id", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(Param, "Amount", PackerUtils.convertYuan2CentStr(paymentInfo.getAmount()));
        JDomUtils.addChild(Param, "Currency", paymentInfo.getCurrency());
        JDomUtils.addChild(Param, "EnterpriseID", paymentInfo.getBankDetailSeqId());
        
        //企业转账凭证号
        String paymentID = RequestContextUtils.getBankParameterValue("payment_Id");
        //企业转账凭证系列号
        String creditID = RequestContextUtils.getBankParameterValue("credit_Id");
        // Both bank parameters must be non-empty; if either is missing, the request is refused
        // with a service exception before anything is sent. VoucherID gets payment_Id and
        // Reserved1 gets credit_Id, which is why Reserved1 is written here rather than with the
        // other reserved fields.
        if(!StringUtils.isEmpty(paymentID)&&!StringUtils.isEmpty(creditID)){
        	 JDomUtils.addChild(Param, "VoucherID", paymentID);
             JDomUtils.addChild(Param, "Reserved1", creditID);
        }else{
        	throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请在查询与支付内的银企连接通道内填写企业转账凭证号及经办员ID。","AuthorizedPayImpl_5","ebg-aqap-banks-psbc-srdc",new Object[0]));
        }
        
        JDomUtils.addChild(Param, "Area_Code", "");//区域号
        JDomUtils.addChild(Param, "Usage", "");//对公转账汇款用途

        String remark = "";
        // As in C001, the flag call precedes reading the seq id for the remark, while EnterpriseID
        // above was read before it.
        if(BankBusinessConfig.isAddKDFlagToPay()){
            //拼接业务参考号
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
            remark = BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), paymentInfo.getExplanation());
        }else{
            remark = paymentInfo.getExplanation();
        }
        JDomUtils.addChild(Param, "Remark", PaymentUtil.substringChinese(false, remark, 40, RequestContextUtils.getCharset()));

        // C002 sends no Hurry_Flag, Person_Flag or sub-account fields; Same_Bank and Same_City use
        // 0 for yes and 1 for no.
        JDomUtils.addChild(Param, "Same_Bank", paymentInfo.is2SameBank() ? "0" : "1");
        JDomUtils.addChild(Param, "Same_City", paymentInfo.is2SameCity() ? "0" : "1");


        JDomUtils.addChild(Param, "Reserved2", "");
        JDomUtils.addChild(Param, "Reserved3", "");
        JDomUtils.addChild(Param, "Reserved4", "");

        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2String(root, encoding);
        String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        // An exact "http" or "HTTP" returns the bare XML; otherwise createCommonMsg wraps it,
        // which matches the branch chosen in configFactory.
        if ("http".equals(protocol)||"HTTP".equals(protocol)) {
            return xmlStr;
        }
        return Packer.createCommonMsg(xmlStr);
    }

    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {

        // Every state change below is applied to this list.
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.checkResponse(root, ResManager.loadKDString("转账支付","AuthorizedPayImpl_3","ebg-aqap-banks-psbc-srdc",new Object[0]));

        // Any response code other than "00" marks every payment UNKNOWN with the bank's code and
        // message, then throws, so Result is never read.
        if (false == "00".equals(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回未知的交易状态。","AuthorizedPayImpl_4","ebg-aqap-banks-psbc-srdc",new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回未知的交易状态，银行响应码：%1$s 银行响应消息：%2$s。","AuthorizedPayImpl_14","ebg-aqap-banks-psbc-srdc",new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
        }

        // Param and Result are read with the NotNull helpers, while Bank_Serial and Trans_Date
        // fall back to blank when absent.
        Element Param = DomHelper.getChildElementNotNull(root, "Param");


        String Result = DomHelper.getChildTextNotNull(Param, "Result", ResManager.loadKDString("接收转账指令结果。","AuthorizedPayImpl_8","ebg-aqap-banks-psbc-srdc",new Object[0]));
        String Bank_Serial = DomHelper.getChildTextNullAsBlank(Param, "Bank_Serial");
        String Trans_Date = DomHelper.getChildTextNullAsBlank(Param, "Trans_Date");
        log.info("Bank_Serial(转账银行流水号):" + Bank_Serial);
        log.info("Trans_Date(转账日期):" + Trans_Date);
       
        // Result 0 reports that the request to the platform failed, yet the payment is kept
        // UNKNOWN rather than failed; 1 becomes SUBMITED, and 2, meaning the outcome is uncertain,
        // stays UNKNOWN.
        if ("0".equals(Result)) {
            //未付款，此处变更交易状态为未知
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行金融服务平台请求报文失败，请稍后同步付款结果。","AuthorizedPayImpl_9","ebg-aqap-banks-psbc-srdc",new Object[0])
                    , Result, ResManager.loadKDString("银行金融服务平台请求报文失败，请稍后同步付款结果。","AuthorizedPayImpl_9","ebg-aqap-banks-psbc-srdc",new Object[0]));

        } else if ("1".equals(Result)) {

            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行金融服务平台请求报文成功，请稍后同步付款结果。","AuthorizedPayImpl_10","ebg-aqap-banks-psbc-srdc",new Object[0])
                    , Result, ResManager.loadKDString("银行金融服务平台请求报文成功，请稍后同步付款结果。","AuthorizedPayImpl_10","ebg-aqap-banks-psbc-srdc",new Object[0]));

        } else if ("2".equals(Result)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("不确定银行金融服务平台请求报文是否成功，请稍后同步付款结果。","AuthorizedPayImpl_11","ebg-aqap-banks-psbc-srdc",new Object[0])
                    , Result, ResManager.loadKDString("不确定银行金融服务平台请求报文是否成功，请稍后同步付款结果。","AuthorizedPayImpl_11","ebg-aqap-banks-psbc-srdc",new Object[0]));

        } else {
            // An unrecognized code, for example "3", becomes UNKNOWN with an empty bank code and a
            // message that embeds "3" so it can be reported to the bank.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("返回银企未能理解的交易状态码:%s,请向银行反馈。","AuthorizedPayImpl_15","ebg-aqap-banks-psbc-srdc",new Object[0]), Result)
                    , "", String.format(ResManager.loadKDString("返回银企未能理解的交易状态码:%s,请向银行反馈。","AuthorizedPayImpl_15","ebg-aqap-banks-psbc-srdc",new Object[0]), Result));
        }

        // The response is built from request.getPaymentInfos(), the same getter whose list
        // received the states above.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    /**
     * The protocol split is the same as in pack: http uses the exchangeUri address with a GBK XML
     * content type, and any other value uses the parent setup with text/xml.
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
