package kd.ebg.egf.common.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON binding (fastjson).
 */
public class JsonUtil {

    private JsonUtil() {
    }

    /** The JSON text bound to a new object of the class; null or empty text gives null. */
    public static <T> T json2Obj(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }
}
