/*
 * Sends one SGD fast payment to the bank and maps the bank's reply onto the payment's state. pay
 * calls pack, which delegates to DBS_DC_Packer, and posts the result to the payFastUri bank
 * parameter under the first payment's account number. parse decrypts the reply with PgpHelper, and
 * parseInfo reads txnResponse.txnStatus to choose the PaymentState. If sending fails with an
 * EBServiceException, the error is stored on the EBContext rather than thrown, and the payments
 * come back without a new state. match decides which payments take this route, and status
 * follow-ups are handled by QueryFastPayImpl.
 */
package kd.ebg.aqap.banks.dbs.dc.services.payment.local;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.dc.services.DBS_DC_Constants;
import kd.ebg.aqap.banks.dbs.dc.services.DBS_DC_Packer;
import kd.ebg.aqap.banks.dbs.dc.services.DBS_DC_Parser;
import kd.ebg.aqap.banks.dbs.dc.services.utils.DbsHelper;
import kd.ebg.aqap.banks.dbs.dc.services.utils.PgpHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 本地付款接口
 */
public class PayImpl extends AbstractPayImpl implements IPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PayImpl.class);

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        String requestStr = pack(request);
        try {
            // Only the first payment's account number is sent, which relies on getBatchSize
            // returning 1.
            String response = DbsHelper.sendRequestAndReceive(RequestContextUtils.getBankParameterValue("payFastUri"), paymentInfos.get(0).getAccNo(), requestStr);
            return parse(request, response);
        } catch (EBServiceException e) {
            // Only EBServiceException is caught here, so any other exception propagates to the
            // caller. After a caught error, execution falls through to return the payments
            // unchanged by this method.
            EBContext.getContext().setThrowableAfterSend(e);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public int getBatchSize() {
        // One payment per request keeps the get(0) calls in pay and in the packer consistent with
        // the list they read.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryFastPayImpl.class;
    }

    public String pack(BankPayRequest bankPayRequest) {
        return DBS_DC_Packer.packFastPayment(bankPayRequest);
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String origin;
        try {
            // Any Throwable from decryption or signature checking is logged and rethrown as a
            // service exception. Its message includes the cause's message.
            origin = PgpHelper.decry(response);
        } catch (Throwable e) {
            logger.error("解密验签时发生异常", e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解密验签时发生异常:%s。", "PayImpl_4", "ebg-aqap-banks-dbs-dc", new Object[0]), e.getMessage()), e);
        }
        return parseInfo(origin, paymentInfos);
    }

    public EBBankPayResponse parseInfo(String origin, List<PaymentInfo> paymentInfos) {
        JSONObject total = JSONObject.parseObject(origin);
        // The error check runs on the whole reply before txnResponse is read.
        DBS_DC_Parser.checkError(total);

        JSONObject txnResponses = total.getJSONObject("txnResponse");
        String txnStatus = txnResponses.getString("txnStatus");
        String txnStatusDescription = txnResponses.getString("txnStatusDescription");
        // The status mapping is: RJCT becomes FAIL with txnRejectCode as the response code; ACTC
        // or ACWC becomes SUCCESS; PDNG becomes SUBMITED; anything else, including a missing
        // status, becomes UNKNOWN. The comparisons call equalsIgnoreCase on the constant, so a
        // null status cannot throw and ends in UNKNOWN. For example, "acwc" maps to SUCCESS.
        if ("RJCT".equalsIgnoreCase(txnStatus)) {
            // 交易失败
            String txnRejectCode = txnResponses.getString("txnRejectCode");
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", txnRejectCode, txnStatusDescription);
        } else if ("ACTC".equalsIgnoreCase(txnStatus) || "ACWC".equalsIgnoreCase(txnStatus)) {
            // 交易成功
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", txnStatus, txnStatusDescription);
        } else if ("PDNG".equalsIgnoreCase(txnStatus)) {
            // 待处理，置为已提交
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", txnStatus, txnStatusDescription);
        } else {
            // 其他情况，全部置成存疑
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", txnStatus, txnStatusDescription);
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

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // A usage of GPP always selects this route. Otherwise the currency must be SGD and the
        // beneficiary SWIFT code must be in either BIC list. For example, a USD payment to a
        // listed BIC returns false.
        if ("GPP".equalsIgnoreCase(paymentInfo.getUseCN())) {
            return true;
        }
        return "SGD".equalsIgnoreCase(paymentInfo.getCurrency())
                && (DBS_DC_Constants.bicLists.contains(paymentInfo.getIncomeSwiftCode()) || DBS_DC_Constants.bicListsForTest.contains(paymentInfo.getIncomeSwiftCode()));
    }
}
