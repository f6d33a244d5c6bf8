/*
 * Lists the payer account's transfers for today and updates the payments found among them.
 * fillBody sends only the payer of the first payment and a one-day date range. read walks the
 * returned list and picks the payment for each entry through Utils.selectPaymentrInfoFromBatch.
 */
package kd.ebg.aqap.banks.bsz.dc.services.interfaces;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.aqap.banks.bsz.dc.utils.Utils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.LocalDateUtil;

/**
 * 转账交易清单查询: the payer account's transfers of the day (TRANSFERINFO_ARRAY); each payment
 * takes the state of the entry whose original order flow number is its serial.
 */
public class OPCB000006 extends PayTradeSupport {

    private static class Holder {
        private static final OPCB000006 instance = new OPCB000006();
    }

    public static OPCB000006 getInstance() {
        return Holder.instance;
    }

    public static String transCode = "OPCB000006";

    @Override
    void fillBody(Map<String, Object> body, List<PaymentInfo> paymentInfos) {
        body.put(BSZConstants.PAY_ACCOUNT, paymentInfos.get(0).getAccNo());
        // Start and end are both today's date, so only transfers of the current day are listed. A
        // payment from an earlier day does not appear in this answer.
        body.put(BSZConstants.START_DATE, LocalDateUtil.formatDate(LocalDate.now()));
        body.put(BSZConstants.END_DATE, LocalDateUtil.formatDate(LocalDate.now()));
    }

    @Override
    void read(JSONObject body, List<PaymentInfo> paymentInfos) {
        JSONArray items = body.getJSONArray(BSZConstants.TRANSFERINFO_ARRAY);
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Entries are matched on OLD_ORDER_FLOWNO. The account's other transfers find no
            // payment and are skipped.
            PaymentInfo info = Utils.selectPaymentrInfoFromBatch(paymentInfos, item.getString(BSZConstants.OLD_ORDER_FLOWNO));
            if (info != null) {
                // If several entries lead to the same payment, setState runs for each of them in
                // array order.
                setState(info, item.getString(BSZConstants.ORDER_STATE), item.getString(BSZConstants.FAIL_REASON));
            }
        }
    }

    @Override
    public String getTransCode() {
        return transCode;
    }
}
