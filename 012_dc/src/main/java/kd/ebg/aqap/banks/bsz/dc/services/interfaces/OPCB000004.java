/*
 * Asks for the results of a batch sent with OPCB000002 and applies each returned entry to its
 * payment. The batch serial and payer come from the first payment. Matching uses the bank detail
 * serial that OPCB000002 sent as each entry's ORDER_FLOWNO.
 */
package kd.ebg.aqap.banks.bsz.dc.services.interfaces;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.aqap.banks.bsz.dc.utils.Utils;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 批量转账结果查询: by BATCH_NO; each entry of BATCHDETAIL_ARRAY gives one payment's state (matched
 * by its order flow number, the payment's detail serial).
 */
public class OPCB000004 extends PayTradeSupport {

    private static class Holder {
        private static final OPCB000004 instance = new OPCB000004();
    }

    public static OPCB000004 getInstance() {
        return Holder.instance;
    }

    public static String transCode = "OPCB000004";

    @Override
    void fillBody(Map<String, Object> body, List<PaymentInfo> paymentInfos) {
        body.put(BSZConstants.BATCH_NO, paymentInfos.get(0).getBankBatchSeqId());
        body.put(BSZConstants.ACCT_NO, paymentInfos.get(0).getAccNo());
    }

    @Override
    void read(JSONObject body, List<PaymentInfo> paymentInfos) {
        // A null BATCHDETAIL_ARRAY skips the loop, and no payment's state changes.
        JSONArray items = body.getJSONArray(BSZConstants.BATCHDETAIL_ARRAY);
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Every entry is compared with every payment. A payment whose serial is null is
            // compared as blank, so it never equals an entry whose ORDER_FLOWNO is null.
            for (PaymentInfo info : paymentInfos) {
                if (Utils.nullAsBlank(info.getBankDetailSeqId()).equals(item.getString(BSZConstants.ORDER_FLOWNO))) {
                    // FAIL_REASON is passed as the message. If two entries share a flow number,
                    // setState runs for each of them in array order.
                    setState(info, item.getString(BSZConstants.ORDER_STATE), item.getString(BSZConstants.FAIL_REASON));
                }
            }
        }
    }

    @Override
    public String getTransCode() {
        return transCode;
    }
}
