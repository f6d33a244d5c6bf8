package kd.ebg.aqap.banks.pab.opa.services.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Text to bytes in a named charset; an unknown charset becomes a service exception.
 */
public class EncodingUtil {

    public static byte[] encode(String str, String charset) {
        try {
            return str.getBytes(charset);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("按%1$s编码失败：%2$s", "EncodingUtil_0",
                    "ebg-aqap-banks-pab-opa", new Object[0]), charset, e.getMessage()), e);
        }
    }
}
