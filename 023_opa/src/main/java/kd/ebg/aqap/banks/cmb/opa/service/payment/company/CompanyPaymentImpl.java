/*
 * Submits one company payment to the bank as BB1PAYOP and turns the bank's answer into a payment
 * state. PayPacker builds the signed request, PaymentUtil.send carries it, and parse reads the
 * reply through MsgParser, which checks the signature before any field is used. The bank's request
 * number is kept on each payment so that CompanyPaymentQueryImpl, the default query class, can
 * later ask BB1PAYQR for the final result. Every path leaves the payment UNKNOWN, FAIL or
 * SUBMITED; none marks it successful here.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 企银支付单笔经办 (BB1PAYOP, N02030): one company payment. PretreatmentImpl routes to it, so
 * match is never used.
 */
public class CompanyPaymentImpl extends AbstractPayImpl implements IPay {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CompanyPaymentImpl.class);
    private final PayPacker payPacker = new PayPacker();

    @Override
    public int getBatchSize() {
        // One payment per message, so parse reads only the first row of bb1payopz1 and applies it
        // to every payment in the request.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyPaymentQueryImpl.class;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        // Passes itself to PaymentUtil.send, the same call the link pay, 代发其他 and 代发工资 payments
        // make.
        return PaymentUtil.send(this, bankPayRequest);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return payPacker.packPay(bankPayRequest.getPaymentInfoAsArray());
    }

    /**
     * ErrMsg (the gateway did not take the call) leaves the payment unknown; SUC0000 with
     * bb1payopz1 keeps the bank's request number reqNbr and reads reqSts/rtnFlg: FIN with F or a
     * refusal flag R/C/D fails, anything else is in process. Another result code is a failure.
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        // A refused call comes back as plain JSON carrying ErrMsg, and getReceMsg would throw on
        // it. It is caught first, the payment is left UNKNOWN, and the raw answer becomes the
        // message.
        if (rspStr.contains("ErrMsg")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "CompanyPaymentImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]), "", rspStr);
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        // Throws if the answer is empty, unsigned or its HMAC does not match, so the state logic
        // below only runs on a verified answer.
        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);
        // A result code other than SUC0000, compared ignoring case, fails the payment with the
        // bank's code and message.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "CompanyPaymentImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        JSONArray array = JSONObject.parseObject(res).getJSONObject("response").getJSONObject("body").getJSONArray("bb1payopz1");
        // A success code without a result row says nothing about the payment, so it stays UNKNOWN.
        if (array == null || array.isEmpty()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "CompanyPaymentImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        JSONObject z = array.getJSONObject(0);
        String reqNbr = z.getString("reqNbr");
        String reqSts = z.getString("reqSts");
        String rtnFlg = z.getString("rtnFlg");
        String errTxt = z.getString("errTxt");
        for (PaymentInfo info : paymentInfos) {
            info.setLastSubmitRequestReq(reqNbr);
        }
        // Kept as the system field reqnbr, which the company QueryPayPacker sends as reqNbr in
        // BB1PAYQR.
        PaymentInfoSysFiled.set(paymentInfos, "reqnbr", reqNbr);
        // && binds tighter than ||, so this reads (FIN and F) or R or C or D. Any reqSts with
        // rtnFlg R fails. FIN with rtnFlg S, or any reqSts with no flag, falls to SUBMITED for the
        // query to settle.
        if ("FIN".equalsIgnoreCase(reqSts) && "F".equalsIgnoreCase(rtnFlg) || "R".equalsIgnoreCase(rtnFlg)
                || "C".equalsIgnoreCase(rtnFlg) || "D".equalsIgnoreCase(rtnFlg)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "CompanyPaymentImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, errTxt);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CompanyPaymentImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0]), reqSts, errTxt);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "BB1PAYOP";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("企银支付单笔经办。", "CompanyPaymentImpl_3", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }
}
