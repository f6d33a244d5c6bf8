/*
 * Queries the result of a fast payment by resending the same packed fast-payment body to
 * payFastUri and decrypting the reply. The payment state is updated only when the reply is RJCT
 * with reject code I103, and the status description then decides between success, failure and
 * unconfirmed. Every other reply returns the payments without a state set by this class. No send
 * or parse exception is caught here.
 */
package kd.ebg.aqap.banks.dbs.dc.services.payment.local;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.dc.services.DBS_DC_Packer;
import kd.ebg.aqap.banks.dbs.dc.services.DBS_DC_Parser;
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
 * 本地付款查询接口
 */
public class QueryFastPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryFastPayImpl.class);

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Unlike the payment path, send errors are not stored on the context; they propagate from
        // queryPay.
        String response = DbsHelper.sendRequestAndReceive(RequestContextUtils.getBankParameterValue("payFastUri"), paymentInfos.get(0).getAccNo(), pack(request));
        return parse(request, response);
    }

    public String pack(BankPayRequest bankPayRequest) {
        // This is the same packer call the payment uses, so the query body is built identically to
        // the original payment request.
        return DBS_DC_Packer.packFastPayment(bankPayRequest);
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String origin;
        try {
            origin = PgpHelper.decry(response);
        } catch (Throwable e) {
            logger.error("解密验签时发生异常", e);
            // Unlike the local payment parser, this message omits the cause's text; the cause is
            // still attached.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解密验签时发生异常。", "QueryFastPayImpl_0", "ebg-aqap-banks-dbs-dc", new Object[0]), e);
        }
        return parseInfo(origin, paymentInfos);
    }

    public EBBankPayResponse parseInfo(String origin, List<PaymentInfo> paymentInfos) {
        JSONObject total = JSONObject.parseObject(origin);
        DBS_DC_Parser.checkError(total);

        JSONObject txnResponses = total.getJSONObject("txnResponse");
        String txnStatus = txnResponses.getString("txnStatus");
        String txnStatusDescription = txnResponses.getString("txnStatusDescription");
        String txnRejectCode = txnResponses.getString("txnRejectCode");
        // Both conditions must hold before the description is inspected. For example, RJCT with
        // I103 and a description containing "ACTC" gives SUCCESS, while PDNG, or RJCT with any
        // other code, leaves the state untouched. When this branch is taken, the description must
        // be present, because contains is called on it.
        if ("RJCT".equalsIgnoreCase(txnStatus) && "I103".equalsIgnoreCase(txnRejectCode)) {
            // ACTC is tested first, so a description containing both ACTC and RJCT counts as
            // success.
            if (txnStatusDescription.contains("ACTC")) {
                // 交易成功
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryFastPayImpl_1", "ebg-aqap-banks-dbs-dc", new Object[0]), txnStatus, txnStatusDescription);
            } else if (txnStatusDescription.contains("RJCT")) {
                // 交易失败
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryFastPayImpl_2", "ebg-aqap-banks-dbs-dc", new Object[0]), txnRejectCode, txnStatusDescription);
            } else {
                // 其他情况，全部置成存疑
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryFastPayImpl_3", "ebg-aqap-banks-dbs-dc", new Object[0]), txnStatus, txnStatusDescription);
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
