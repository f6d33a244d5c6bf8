package kd.ebg.aqap.business.detail.utils;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.common.model.DetailInfo;

/**
 * Values a connector keeps with a transaction for the business system (a receipt number, a
 * return flag ...): entries of the JSON object in the transaction's jsonMap.
 */
public class DetailSysFiled {

    private DetailSysFiled() {
    }

    public static void set(DetailInfo detailInfo, String key, String value) {
        JSONObject fields = null;
        String text = detailInfo.getJsonMap();
        if (text != null && !text.trim().isEmpty()) {
            try {
                fields = JSONObject.parseObject(text);
            } catch (RuntimeException e) {
                fields = null;
            }
        }
        if (fields == null) {
            fields = new JSONObject();
        }
        fields.put(key, value);
        detailInfo.setJsonMap(fields.toJSONString());
    }
}
