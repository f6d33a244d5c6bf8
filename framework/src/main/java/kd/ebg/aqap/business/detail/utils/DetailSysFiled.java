package kd.ebg.aqap.business.detail.utils;

import kd.ebg.aqap.common.model.DetailInfo;

/**
 * Values a connector keeps with a transaction for the business system (a receipt number, a
 * return flag ...): entries of the JSON object in the transaction's jsonMap, kept apart so that a
 * later setJsonMap does not drop them.
 */
public class DetailSysFiled {

    private DetailSysFiled() {
    }

    public static void set(DetailInfo detailInfo, String key, String value) {
        detailInfo.sysFields().put(key, value);
    }
}
