/*
 * Submits a single RMB company payment and records whether the bank accepted it. match picks
 * company payments whose total count is 1. pack logs in, builds a header and a request with payer,
 * payee, amount and the current date and time, and tags the payment with the PaymentUtils.getKD
 * journal number. parse checks the front-end reply, then the bank pre-response, then the header
 * status. Accepted payments only reach SUBMITED; the final result is read later by
 * QuerySinglePayImpl, which matches rows by that same journal number.
 */
package kd.ebg.aqap.banks.cexim.dc.services.payment.single;

import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cexim.dc.services.login.LoginUtils;
import kd.ebg.aqap.banks.cexim.dc.util.CEXIMDCBankResponse;
import kd.ebg.aqap.banks.cexim.dc.util.CommonPacker;
import kd.ebg.aqap.banks.cexim.dc.util.CommonParser;
import kd.ebg.aqap.banks.cexim.dc.util.JDomExtUtils;
import kd.ebg.aqap.banks.cexim.dc.util.PaymentUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;

import org.jdom2.Element;

/**
 * @功能简述: 进出口银行 实现类
 * @desc: 人民币单笔付款
 */
public class SinglePayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // One payment per request, which is why pack reads only the first PaymentInfo.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Status after submission is resolved by QuerySinglePayImpl, which finds this payment by
        // the journal number written in pack.
        return QuerySinglePayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // Login runs before each submission is packed.
        LoginUtils.login();
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //创建系统报文头
        Element header = CommonPacker.createSystemHead(this.getBizCode());
        root.addContent(header);
        // The common entity here is keyed by the payment's batch sequence id.
        Element request = CommonPacker.packPayComEntity(paymentInfo.getBatchSeqID());
        body.addContent(request);
        //本代理单位跨行统一标识
        JDomExtUtils.addChildCDData(request, "Pyr_BkCgyCd", "01");
        //付款方账号
        JDomExtUtils.addChildCDData(request, "Pyr_Cst_AccNo", paymentInfo.getAccNo());
        //付款方账户名称
        JDomExtUtils.addChildCDData(request, "Pyr_AccNm", paymentInfo.getAccName());
        //是否行内转账 是 行内：01 否 跨行：02
        JDomExtUtils.addChildCDData(request, "RcvPrt_BkCgyCd", paymentInfo.is2SameBank() ? "01" : "02");
        //收款方账号 行内转账 必输
        JDomExtUtils.addChildCDData(request, "RcvPrt_Cst_AccNo", paymentInfo.getIncomeAccNo());
        //收款方账户名称 必传
        JDomExtUtils.addChildCDData(request, "RcvPtAc_Nm", paymentInfo.getIncomeAccName());
        //收款方开户行CNAPS 跨行转账 必输
        JDomExtUtils.addChildCDData(request, "RcvPrt_BnkCD", paymentInfo.getIncomeCnaps());
        //收款方开户行地址
        JDomExtUtils.addChildCDData(request, "RcvPrt_Adr", paymentInfo.getIncomeBankAddress());
        //汇款附言
        JDomExtUtils.addChildCDData(request, "Rmrk", paymentInfo.getExplanation());
        //金额 必传
        JDomExtUtils.addChildCDData(request, "Rqs_Amt", paymentInfo.getAmount().toString());
        //划款条件 默认00-即时到账
        JDomExtUtils.addChildCDData(request, "Py_Cnd_TpCd", "00");
        //划转模式 0 直接上账
        JDomExtUtils.addChildCDData(request, "RvPy_ExMd_Cd", "0");
        // A single clock read feeds both the date and the time field, so they describe the same
        // instant. For example, 14:03:07.250 formats as 140307250.
        LocalDateTime now = LocalDateTime.now();
        //交易日期
        JDomExtUtils.addChildCDData(request, "Cst_Dlv_Dt", LocalDateUtil.formatDate(now.toLocalDate(), "yyyyMMdd"));
        //交易时间 HHmmssSSS 时分秒毫秒
        JDomExtUtils.addChildCDData(request, "Cst_Dlv_Tm", LocalDateUtil.formatDate(now, "HHmmssSSS"));
        // This value must match what QuerySinglePayImpl looks up, or later queries will mark the
        // payment UNKNOWN as unmatched.
        String kdFlag = PaymentUtils.getKD(paymentInfo);
        JDomExtUtils.addChildCDData(request, "CstPty_Py_Jrnl_No", kdFlag);
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        CEXIMDCBankResponse bankResponse = CommonParser.getFrontResponse(responseStr);
        // A front-end failure throws, leaving every payment state unchanged.
        if (!bankResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("金蝶前置机返回异常。%s", "SinglePayImpl_0", "ebg-aqap-banks-cexim-dc"),
                            bankResponse.getResponseCode() + bankResponse.getResponseMessage()));

        }
        responseStr = bankResponse.getBankMsg();
        EBBankPayResponse ebBankPayResponse = new EBBankPayResponse();
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        CEXIMDCBankResponse bankResp = CommonParser.getBankPreResponse(responseStr);
        // A bank-level failure on submission marks all payments FAIL, unlike the query class,
        // which treats the same case as UNKNOWN. No payment list is set on the returned response
        // here.
        if (!bankResp.isSuccess()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", bankResp.getResponseCode(), bankResp.getResponseMessage());
            return ebBankPayResponse;
        }

        Element root = JDomExtUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        Element head = JDomExtUtils.getChildElement(root, "Transaction_Header");
        //系统响应码
        String headCode = JDomExtUtils.getChildText(head, "SYS_TX_STATUS");
        //银行响应信息
        String bankMsg = "";
        //银行响应代码
        String bankCode = "";
        // When the reply has no response element, the code and message fall back to those from the
        // bank pre-response.
        if (null != response) {
            //错误信息
            bankMsg = JDomExtUtils.getChildText(response, "Err_Inf");
            //银行代码
            bankCode = JDomExtUtils.getChildText(response, "CshMgt_Err_Cd");
        } else {
            bankMsg = bankResp.getBankMsg();
            bankCode = bankResp.getResponseCode();
        }
        // Header status "00" only means the bank accepted the request, so the state is SUBMITED.
        // Any other or missing status gives UNKNOWN.
        if ("00".equalsIgnoreCase(headCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", bankCode, bankMsg);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", bankCode, bankMsg);
        }
        ebBankPayResponse.setPaymentInfos(paymentInfos);
        return ebBankPayResponse;

    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "P1CMSET35";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("人民币单笔付款", "SinglePayImpl_1", "ebg-aqap-banks-cexim-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Applies only to company payments that are the sole item in their batch.
        return PaymentUtils.isCompany(paymentInfo) && paymentInfo.getTotalCount() == 1;
    }

}
