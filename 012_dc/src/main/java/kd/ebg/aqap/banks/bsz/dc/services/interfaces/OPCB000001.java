/*
 * Builds the single-transfer request from one payment and applies the answer back to it. It
 * overrides PayTradeSupport's two hooks: fillBody writes the body fields, and read takes the
 * answer body. The Holder class creates the one instance when getInstance is first called, because
 * the JVM initializes a class only once.
 */
package kd.ebg.aqap.banks.bsz.dc.services.interfaces;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.aqap.banks.bsz.dc.utils.Utils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 单笔转账: one payment (payer, payee, amount, usage); the answer gives the order flow number
 * (kept on the payment for OPCB000025) and the order state.
 */
public class OPCB000001 extends PayTradeSupport {

    private static class Holder {
        private static final OPCB000001 instance = new OPCB000001();
    }

    public static OPCB000001 getInstance() {
        return Holder.instance;
    }

    public static String transCode = "OPCB000001";

    @Override
    void fillBody(Map<String, Object> body, List<PaymentInfo> paymentInfos) throws Exception {
        // Only the first payment is used, and any others in the list are ignored. An empty list
        // throws IndexOutOfBoundsException here.
        PaymentInfo info = paymentInfos.get(0);
        body.put(BSZConstants.PAYER_ACCT_NO, info.getAccNo());
        body.put(BSZConstants.PAYER_NAME, info.getAccName());
        body.put(BSZConstants.PAYEE_ACCT_NO, info.getIncomeAccNo());
        body.put(BSZConstants.PAYEE_NAME, info.getIncomeAccName());
        // The branch id and branch name go through Utils.nullAsBlank, as do the postscript and
        // usage fields elsewhere, because a payee may have neither.
        body.put(BSZConstants.PAYEE_OPEN_BRANCH_ID, Utils.nullAsBlank(info.getIncomeCnaps()));
        body.put(BSZConstants.PAYEE_OPEN_BRANCH_NAME, Utils.nullAsBlank(info.getIncomeBankName()));
        body.put(BSZConstants.CCY, info.getCurrency());
        // The integer sum is formed before the string is appended. A same-bank company gives "0"
        // and a same-bank individual gives "1". An other-bank company gives 2+0 = "2", and an
        // other-bank individual gives 2+1 = "3".
        body.put(BSZConstants.PAYEE_ACCT_TYPE, (info.is2SameBank() ? 0 : 2) + (info.is2Individual() ? 1 : 0) + "");
        body.put(BSZConstants.TRAN_TYPE, "DRC");
        body.put(BSZConstants.TRAN_AMT, amount(info));
        // USAGE carries the bank batch serial from Utils.getBankBatchSeqId, and the payment's
        // explanation goes to POSTSCRIPT.
        body.put(BSZConstants.USAGE, Utils.getBankBatchSeqId(info));
        body.put(BSZConstants.POSTSCRIPT, Utils.nullAsBlank(info.getExplanation()));
    }

    @Override
    void read(JSONObject body, List<PaymentInfo> paymentInfos) {
        PaymentInfo info = paymentInfos.get(0);
        // The flow number is stored only when the answer has one. A null leaves any value already
        // on the payment untouched.
        String flowNo = body.getString(BSZConstants.ORDER_FLOWNO);
        if (flowNo != null) {
            PaymentInfoSysFiled.set(info, BSZConstants.ORDER_FLOWNO, flowNo);
        }
        // The state code and message go to the inherited setState as given, which may be null.
        setState(info, body.getString(BSZConstants.ORDER_STATE), body.getString(BSZConstants.RET_MESSAGE));
    }

    @Override
    public String getTransCode() {
        return transCode;
    }
}
