/*
 * Asks the bank for the outcome of one earlier payment and sets that PaymentInfo's state from the
 * reply. pack signs in and queries a one-day window on the stored delivery date, or today. It
 * sends the payment's prefixed detail sequence ID as the journal number. parse maps a rejected
 * query or an empty result to UNKNOWN; otherwise it hands the LIST1 rows to PayParseUtil and
 * matches each payment by the same prefixed ID. The number built in pack and the key looked up in
 * parse must both come from BizNoUtil.prefix_cont, or no row will match.
 */
package kd.ebg.aqap.banks.cdb.ccip.services.payment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdb.ccip.common.CDBBankResponse;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonPacker;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonParser;
import kd.ebg.aqap.banks.cdb.ccip.helper.LoginUtils;
import kd.ebg.aqap.banks.cdb.ccip.util.JDomExtUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 普通户支付结果查询 (P1CMSET36): the status query of PaymentImpl, found by our serial number
 * KD_ + bank detail sequence ID within the delivery date PaymentImpl stored as Cst_Dlv_Dt.
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // PaymentImpl sends one payment per request, so each query carries one.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        LoginUtils.getInstance().login();
        // Only the first payment is packed; this relies on getBatchSize returning 1 so the list
        // never carries more.
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element headr = CommonPacker.packCommonHeader(getBizCode(), Sequence.genSequence());
        root.addContent(headr);
        // The entity carries the payment's bank batch sequence ID rather than a fresh Sequence
        // number as the balance queries use.
        Element request = CommonPacker.packComEntity("O0220001", paymentInfo.getBankBatchSeqId());
        body.addContent(request);
        // The delivery date PaymentImpl sent; today when it was not kept.
        String date = PaymentInfoSysFiled.get(paymentInfo, "Cst_Dlv_Dt");
        if (StringUtils.isEmpty(date)) {
            date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        }
        // Start and end are the same date, so the query covers a single day.
        JDomExtUtils.addChildCDData(request, "Enqr_StDt", date);
        JDomExtUtils.addChildCDData(request, "Enqr_CODt", date);
        JDomExtUtils.addChildCDData(request, "Enqr_Dt_TpCd", "2");
        // Same prefixed value that parse uses below as the lookup key into the parsed results.
        JDomExtUtils.addChildCDData(request, "CstPty_Py_Jrnl_No", BizNoUtil.prefix_cont(paymentInfo.getBankDetailSeqId()));
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // The preprocessed text replaces rspStr before both the status check and the XML parse.
        rspStr = CommonParser.preParse(rspStr);
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        CDBBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        // A rejected query says nothing about the payment itself, so it stays UNKNOWN.
        if (!bankResp.isSuccess()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理中，或银行返回未知结果，请联系银行确认交易结果。", "QueryPaymentImpl_0", "ebg-aqap-banks-cdb-ccip"), bankResp.getResponseCode(), bankResp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        String recNum = JDomExtUtils.getChildText(response, "Rvl_Rcrd_Num");
        // A record count of "0" ends the query as UNKNOWN rather than FAIL, since no row says the
        // payment failed.
        if (response == null || "0".equals(recNum)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("查询结果集为空交易结果未知。", "QueryPaymentImpl_1", "ebg-aqap-banks-cdb-ccip"), "", "");
            return new EBBankPayResponse(paymentInfos);
        }
        // Results are keyed by journal number, which is why each payment is looked up below by its
        // prefixed detail sequence ID.
        Map<String, CDBBankResponse> results = PayParseUtil.getParseredPayStatus(response.getChildren("LIST1"));
        for (PaymentInfo info : paymentInfos) {
            CDBBankResponse result = results.get(BizNoUtil.prefix_cont(info.getBankDetailSeqId()));
            // A reply whose rows lack this payment's number leaves it UNKNOWN instead of guessing
            // an outcome.
            if (result == null) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("无法匹配结果明细", "QueryPaymentImpl_2", "ebg-aqap-banks-cdb-ccip"), "", "");
            } else if (result.isSuccess()) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, "", result.getResponseCode(), result.getBankMsg());
            } else if (result.isSubmited()) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, "", result.getResponseCode(), result.getBankMsg());
            } else if (result.isUnkown()) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, "", result.getResponseCode(), result.getBankMsg());
            } else {
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, "", result.getResponseCode(), result.getBankMsg());
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P1CMSET36";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("普通户支付结果查询", "QueryPaymentImpl_3", "ebg-aqap-banks-cdb-ccip");
    }
}
