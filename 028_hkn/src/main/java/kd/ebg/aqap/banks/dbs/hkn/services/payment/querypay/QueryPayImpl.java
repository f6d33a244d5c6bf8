/*
 * Sends a status enquiry for one payment and writes the bank's answer back onto the request's
 * payment records. queryPay calls queryFromBank. That method packs a JSON message with header,
 * txnInfo and txnEnquiry parts, encrypts it with PgpHelper, sends it through DbsHelper to the
 * queryPayUri bank parameter, and passes the raw reply to parse. parse decrypts the reply, and
 * parseInfo maps the enquiry and transaction statuses onto the same PaymentInfo list, which the
 * returned response wraps.
 */
package kd.ebg.aqap.banks.dbs.hkn.services.payment.querypay;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.hkn.services.DBS_DC_Packer;
import kd.ebg.aqap.banks.dbs.hkn.services.DBS_DC_Parser;
import kd.ebg.aqap.banks.dbs.dc.services.utils.DbsHelper;
import kd.ebg.aqap.banks.dbs.dc.services.utils.PgpHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Single-payment status query of DBS_HKN: a TSE enquiry straight to the bank, by payer account and
 * customerReference.
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayImpl.class);

    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        return queryFromBank(request);
    }

    private EBBankPayResponse queryFromBank(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The first payment's account number goes to DbsHelper as its second argument. An empty
        // payment list throws IndexOutOfBoundsException here, before anything is sent.
        String tradeNo = paymentInfos.get(0).getAccNo();
        String url = RequestContextUtils.getBankParameterValue("queryPayUri");
        // pack runs before the send, so an encryption failure stops the call with no request made
        // to the bank.
        String response = DbsHelper.sendRequestAndReceive(url, tradeNo, pack(request));
        return parse(request, response);
    }

    @Override
    public int getBatchSize() {
        // One payment per request keeps pack's get(0) covering the whole request; a larger batch
        // would leave every payment after the first unqueried.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // 因为是单笔接口，所以只传入一笔即可
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo info = paymentInfos.get(0);
        // 设置报文头
        JSONObject header = DBS_DC_Packer.createHeader(info.getAccNo(), info.getAccCountry());
        JSONObject txnInfo = new JSONObject();
        txnInfo.put("txnType", "TSE");
        txnInfo.put("enqType", "REM");
        JSONObject txnEnquiry = new JSONObject();
        txnEnquiry.put("enqAccountNo", info.getAccNo());
        // The enquiry is keyed by the payer account and this payment's bank detail sequence id, so
        // both must be set on the PaymentInfo.
        txnEnquiry.put("customerReference", info.getBankDetailSeqId());
        JSONObject total = new JSONObject();
        total.put("header", header);
        total.put("txnInfo", txnInfo);
        total.put("txnEnquiry", txnEnquiry);
        try {
            String requestStr = PgpHelper.encry(total.toJSONString());
            return requestStr;
        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名加密时发生异常:%s。", "QueryPayImpl_7", "ebg-aqap-banks-dbs-hkn", new Object[0]), e.getMessage()), e);
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String origin;
        // 第一步：解密加密的返回数据
        try {
            origin = PgpHelper.decry(rspStr);
        } catch (Throwable e) {
            logger.error("解密验签时发生异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解密验签时发生异常。", "QueryPayImpl_2", "ebg-aqap-banks-dbs-hkn", new Object[0]), e);
        }
        return parseInfo(origin, paymentInfos);
    }

    /**
     * Takes already decrypted JSON. It updates the given payments in place and returns them
     * wrapped in a response.
     */
    public EBBankPayResponse parseInfo(String origin, List<PaymentInfo> paymentInfos) {
        JSONObject total;
        // 第二步：解析数据包并检查错误信息
        total = JSONObject.parseObject(origin);
        DBS_DC_Parser.checkError(total);
        JSONObject txnEnqResponse = total.getJSONObject("txnEnqResponse");
        String enqStatus = txnEnqResponse.getString("enqStatus");
        // RJCT here means the enquiry itself was refused, so the payments get the reject code and
        // description but keep their current state. For example, enqStatus "rjct" also matches,
        // because the comparison ignores case.
        if ("RJCT".equalsIgnoreCase(enqStatus)) {
            String enqStatusDescription = txnEnqResponse.getString("enqStatusDescription");
            String enqRejectCode = txnEnqResponse.getString("enqRejectCode");
            EBGBusinessUtils.setPaymentsWithoutStauts(paymentInfos,
                    ResManager.loadKDString("TSE接口调用返回RJCT", "QueryPayImpl_3", "ebg-aqap-banks-dbs-hkn", new Object[0]),
                    enqRejectCode, enqStatusDescription);
        } else {
            String txnStatus = txnEnqResponse.getString("txnStatus");
            String txnStatusDescription = txnEnqResponse.getString("txnStatusDescription");
            // A transaction rejected by the bank marks every payment FAIL, with txnRejectCode as
            // the code.
            if ("RJCT".equalsIgnoreCase(txnStatus)) {
                String txnRejectCode = txnEnqResponse.getString("txnRejectCode");
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "QueryPayImpl_4", "ebg-aqap-banks-dbs-hkn", new Object[0]),
                        txnRejectCode, txnStatusDescription);
            } else {
                // ACSP, ACTC and ACWC, in any case, count as success, and the status itself is
                // stored as the code. Any other value, including a missing txnStatus
                // (equalsIgnoreCase(null) is false), falls to SUBMITED. For example, "PDNG" leaves
                // the payment marked as still processing.
                if ("ACSP".equalsIgnoreCase(txnStatus) || "ACTC".equalsIgnoreCase(txnStatus) || "ACWC".equalsIgnoreCase(txnStatus)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "QueryPayImpl_5", "ebg-aqap-banks-dbs-hkn", new Object[0]),
                            txnStatus, ResManager.loadKDString("交易成功", "QueryPayImpl_5", "ebg-aqap-banks-dbs-hkn", new Object[0]));
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                            ResManager.loadKDString("银行处理中", "QueryPayImpl_6", "ebg-aqap-banks-dbs-hkn", new Object[0]),
                            txnStatus, txnStatusDescription);
                }
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
