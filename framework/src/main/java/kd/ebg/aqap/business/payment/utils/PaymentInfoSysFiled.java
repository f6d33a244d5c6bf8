package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Values the gateway keeps with a payment between its submission and its state query (a bank's
 * reference, a failure met on submission ...): a JSON object in the payment's reversedSysField,
 * stored with the payment.
 */
public class PaymentInfoSysFiled {

    private PaymentInfoSysFiled() {
    }

    public static String get(PaymentInfo paymentInfo, String key) {
        return fields(paymentInfo).getString(key);
    }

    public static void set(PaymentInfo paymentInfo, String key, String value) {
        JSONObject fields = fields(paymentInfo);
        fields.put(key, value);
        paymentInfo.setReversedSysField(fields.toJSONString());
    }

    public static void set(List<PaymentInfo> paymentInfos, String key, String value) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            set(paymentInfo, key, value);
        }
    }

    public static void set(PaymentInfo[] paymentInfos, String key, String value) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            set(paymentInfo, key, value);
        }
    }

    private static JSONObject fields(PaymentInfo paymentInfo) {
        String text = paymentInfo.getReversedSysField();
        if (text == null || text.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            JSONObject fields = JSONObject.parseObject(text);
            return fields == null ? new JSONObject() : fields;
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }
}
