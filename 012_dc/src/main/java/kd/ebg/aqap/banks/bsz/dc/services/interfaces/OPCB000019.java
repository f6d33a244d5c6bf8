package kd.ebg.aqap.banks.bsz.dc.services.interfaces;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 转账手续费试算: the fee the bank charges for the payment (CHARGE_AMT), kept on the payment.
 */
public class OPCB000019 extends PayTradeSupport {

    private static class Holder {
        private static final OPCB000019 instance = new OPCB000019();
    }

    public static OPCB000019 getInstance() {
        return Holder.instance;
    }

    public static String transCode = "OPCB000019";

    @Override
    void fillBody(Map<String, Object> body, List<PaymentInfo> paymentInfos) {
        PaymentInfo info = paymentInfos.get(0);
        body.put(BSZConstants.PAYER_ACCT_NO, info.getAccNo());
        body.put(BSZConstants.PAYEE_ACCT_NO, info.getIncomeAccNo());
        body.put(BSZConstants.TRAN_AMT, amount(info));
        body.put(BSZConstants.TRANSFER_TYPE, info.is2SameBank() ? "0" : "1");
    }

    @Override
    void read(JSONObject body, List<PaymentInfo> paymentInfos) {
        String fee = body.getString(BSZConstants.CHARGE_AMT);
        for (PaymentInfo info : paymentInfos) {
            PaymentInfoSysFiled.set(info, BSZConstants.CHARGE_AMT, fee == null ? "" : fee);
        }
    }

    @Override
    public String getTransCode() {
        return transCode;
    }
}
