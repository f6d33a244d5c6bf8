/*
 * Sends a whole batch in one request and marks every payment as submitted once the bank answers.
 * fillBody takes the batch-level fields from the first payment and adds one entry per payment.
 * read never looks at a per-payment result, because the batch answer holds none.
 */
package kd.ebg.aqap.banks.bsz.dc.services.interfaces;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.aqap.banks.bsz.dc.utils.Utils;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 批量转账: the batch (BATCH_NO = bank batch serial) with its count, total and one entry per
 * payment; the bank takes the batch and answers its state later through OPCB000004.
 */
public class OPCB000002 extends PayTradeSupport {

    private static class Holder {
        private static final OPCB000002 instance = new OPCB000002();
    }

    public static OPCB000002 getInstance() {
        return Holder.instance;
    }

    public static String transCode = "OPCB000002";

    @Override
    void fillBody(Map<String, Object> body, List<PaymentInfo> paymentInfos) {
        // Batch serial and payer come from the first payment only, so all payments of the list
        // must share them.
        body.put(BSZConstants.BATCH_NO, paymentInfos.get(0).getBankBatchSeqId());
        body.put(BSZConstants.PAYER_ACCT_NO, paymentInfos.get(0).getAccNo());
        // The count is sent as text: three payments give "3".
        body.put(BSZConstants.BATCH_TOTAL_CNT, String.valueOf(paymentInfos.size()));
        body.put(BSZConstants.BATCH_TOTAL_AMT, Utils.getTotalAmount(paymentInfos));
        JSONArray items = new JSONArray();
        for (PaymentInfo info : paymentInfos) {
            Map<String, Object> item = new LinkedHashMap<>();
            // Each entry's ORDER_FLOWNO is the payment's bank detail serial. OPCB000004 later
            // matches its answer entries against that same serial.
            item.put(BSZConstants.ORDER_FLOWNO, info.getBankDetailSeqId());
            item.put(BSZConstants.PAYEE_ACCT_NO, info.getIncomeAccNo());
            item.put(BSZConstants.PAYEE_NAME, info.getIncomeAccName());
            item.put(BSZConstants.TRAN_AMT, amount(info));
            // Here USAGE carries the explanation, whereas OPCB000001 puts the batch serial in
            // USAGE.
            item.put(BSZConstants.USAGE, Utils.nullAsBlank(info.getExplanation()));
            items.add(item);
        }
        body.put(BSZConstants.TRANSFERINFO_ARRAY, items);
    }

    @Override
    void read(JSONObject body, List<PaymentInfo> paymentInfos) {
        // Every payment in the list becomes SUBMITED with the PRO3 text from STATUS_MAP and code
        // HSUCCESS, plus the bank's RET_MESSAGE. No state code is read from the answer body.
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, Utils.nullAsBlank(BSZConstants.STATUS_MAP.get(BSZConstants.PRO3)),
                BSZConstants.HSUCCESS, body.getString(BSZConstants.RET_MESSAGE));
    }

    @Override
    public String getTransCode() {
        return transCode;
    }
}
