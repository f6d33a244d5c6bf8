/*
 * Packs and parses a single ordinary-account payment, one that match accepts for sub-type pay on
 * an account BankBusinessConfig does not treat as JG. packCommonPay logs in and builds a
 * Transaction with header code P1CMSET35 and entity O0120002. It fills payer, payee, amount and
 * urgency from the first payment, and stores today's date under the system field Cst_Dlv_Dt, the
 * key CZQueryPaymentImpl's pack also looks up. parse checks the common pre-response, reads the
 * header's SYS_TX_STATUS and the body result, and resolves the state through PaymentStateEnum;
 * QueryPaymentImpl is the follow-up query class.
 */
package kd.ebg.aqap.banks.cdb.ccip.services.payment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdb.ccip.BankBusinessConfig;
import kd.ebg.aqap.banks.cdb.ccip.common.CDBBankResponse;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonPacker;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonParser;
import kd.ebg.aqap.banks.cdb.ccip.helper.LoginUtils;
import kd.ebg.aqap.banks.cdb.ccip.util.JDomExtUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 普通户支付转账
 *
 */

public class PaymentImpl extends AbstractPayImpl implements IPay {
    EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);


    @Override
    public int getBatchSize() {
        // Each message carries one payment; packCommonPay reads only index 0, while parse applies
        // the outcome to the whole list.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        return packCommonPay(paymentInfos);
    }

    /**
     * Expects a non-empty list, since every field is read from index 0.
     */
    public String packCommonPay(List<PaymentInfo> paymentInfos) {
        LoginUtils.getInstance().login();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        //build common request header
        Element headr = CommonPacker.packCommonHeader("P1CMSET35", Sequence.genSequence());// 报文头
        root.addContent(headr);

        //build common entity
        Element request = CommonPacker.packComEntity("O0120002", paymentInfos.get(0).getBankBatchSeqId());
        body.addContent(request);

        JDomExtUtils.addChildCDData(request, "RvPy_Txn_TpCd", "01");

        //我方交易流水号
        JDomExtUtils.addChildCDData(request, "CstPty_Py_Jrnl_No", BizNoUtil.prefix_cont(paymentInfos.get(0).getBankDetailSeqId()));
        //set PaymentInfoSysFiled
        PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfos.get(0));

        JDomExtUtils.addChildCDData(request, "Pyr_BkCgyCd", "01");
        JDomExtUtils.addChildCDData(request, "Pyr_Cst_AccNo", paymentInfos.get(0).getAccNo());
        JDomExtUtils.addChildCDData(request, "Pyr_AccNm", paymentInfos.get(0).getAccName());
        JDomExtUtils.addChildCDData(request, "Pyr_Acc_CgyCd", "02");//Pyr_Acc_CgyCd
        // 01 when the payee is at the same bank, 02 otherwise; the payer side is fixed at 01.
        JDomExtUtils.addChildCDData(request, "RcvPrt_BkCgyCd", paymentInfos.get(0).is2SameBank() ? "01" : "02");
        JDomExtUtils.addChildCDData(request, "RcvPrt_Cst_AccNo", paymentInfos.get(0).getIncomeAccNo());
        JDomExtUtils.addChildCDData(request, "RcvPrt_DpBkNm", paymentInfos.get(0).getIncomeBankName());
        JDomExtUtils.addChildCDData(request, "RcvPtAc_Nm", paymentInfos.get(0).getIncomeAccName());
        JDomExtUtils.addChildCDData(request, "RcvPrt_BnkCD", paymentInfos.get(0).getIncomeCnaps());
        JDomExtUtils.addChildCDData(request, "RcvPrt_Adr", paymentInfos.get(0).getIncomeBankAddress());
        JDomExtUtils.addChildCDData(request, "Rmrk", paymentInfos.get(0).getExplanation());
        JDomExtUtils.addChildCDData(request, "Py_Cnd_TpCd", "00");
        JDomExtUtils.addChildCDData(request, "RvPy_ExMd_Cd", "0");
        // Uses the local date in eight-digit yyyyMMdd form; the same string goes into the message
        // and onto the payments' system fields, so later steps see the date actually sent.
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomExtUtils.addChildCDData(request, "Cst_Dlv_Dt", date);
        PaymentInfoSysFiled.set(paymentInfos, "Cst_Dlv_Dt", date);

        try {
            // Hours through milliseconds as nine digits, e.g. 14:03:07.250 gives 140307250; any
            // formatting failure becomes a service exception with a localized message.
            String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmssSSS"));
            JDomExtUtils.addChildCDData(request, "Cst_Dlv_Tm", time);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("时间格式化错误。", "PaymentImpl_0", "ebg-aqap-banks-cdb-ccip"), e);
        }
        JDomExtUtils.addChildCDData(request, "Rqs_Amt", paymentInfos.get(0).getAmount().toString());
        // 02 for urgent payments, 01 otherwise.
        JDomExtUtils.addChildCDData(request, "Urgnt_TpCd", paymentInfos.get(0).is2Urgent() ? "02" : "01");

        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }


    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        rspStr = CommonParser.preParse(rspStr);
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        CDBBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        // Unlike the status query, a failed pre-response here marks all payments FAIL with the
        // bank's code and message, without reading the body.
        if (!bankResp.isSuccess()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "PaymentImpl_1", "ebg-aqap-banks-cdb-ccip"), bankResp.getResponseCode(), bankResp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");

        // The header status decides below whether the body result is used at all.
        Element head = JDomExtUtils.getChildElement(root, "Transaction_Header");
        String headCode = JDomExtUtils.getChildText(head, "SYS_TX_STATUS");
        String resultCode = "";
        String bankMsg = "";
        String bankCode = "";
        // Where the result code, message and code come from depends on the account. For JG
        // accounts the body's Bsn_St_CD is resolved under P1G015011 and the code comes from the
        // pre-response. Otherwise the cash-management result, error text and error code are read
        // directly.
        if (null != response) {
            if (BankBusinessConfig.isJGAcc(paymentInfos.get(0).getAccNo())) {
                resultCode = JDomExtUtils.getChildText(response, "Bsn_St_CD");
                PaymentStateEnum state = PaymentStateEnum.getEnumByTypeAndPid("P1G015011", resultCode);
                bankMsg = state.getBankMsg();
                bankCode = bankResp.getResponseCode();
            } else {
                resultCode = JDomExtUtils.getChildText(response, "CshMgt_Txn_Rslt_Cd");
                bankMsg = JDomExtUtils.getChildText(response, "Err_Inf");
                bankCode = JDomExtUtils.getChildText(response, "CshMgt_Err_Cd");
            }
        } else {
            //无响应体时取公共响应头的返回信息
            bankMsg = bankResp.getBankMsg();
            bankCode = bankResp.getResponseCode();
        }
        //状态解析
        if ("00".equals(headCode)) {
            String typeCode = "P1CMSET35";
            if (BankBusinessConfig.isJGAcc(paymentInfos.get(0).getAccNo())) {
                typeCode = "P1G015011";
            }
            if (!StringUtils.isEmpty(resultCode)) {
                PaymentStateEnum stateEnum = PaymentStateEnum.getEnumByTypeAndPid(typeCode, resultCode);
                // The enum supplies both the description (its English name) and the bank message
                // here, so the message read from the body only shows in the UNKNOWN branches.
                EBGBusinessUtils.setPaymentState(paymentInfos, stateEnum.getState(), stateEnum.getEnName(), bankCode, stateEnum.getBankMsg());
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PaymentImpl_2", "ebg-aqap-banks-cdb-ccip"), bankCode, bankMsg);
            }
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PaymentImpl_2", "ebg-aqap-banks-cdb-ccip"), bankCode, bankMsg);
        }

        return new EBBankPayResponse(paymentInfos);
    }


    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P1CMSET35";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("普通户支付转账", "PaymentImpl_3", "ebg-aqap-banks-cdb-ccip");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        String accNo = paymentInfo.getAccNo();
        // Case-insensitive: a sub-type of PAY on an account not flagged as JG matches; any JG
        // account is rejected.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !BankBusinessConfig.isJGAcc(accNo);
    }
}
