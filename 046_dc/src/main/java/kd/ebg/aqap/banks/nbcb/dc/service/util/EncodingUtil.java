/*
 * Converts a string to bytes in a named charset, logging success and turning any failure into a
 * logged EBServiceException.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;

public class EncodingUtil {

    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(EncodingUtil.class);

    /**
     * An unknown charset name or a null string both end up in the catch block, so callers get
     * either the encoded bytes or an exception. The initial empty array is never returned.
     */
    public static byte[] encode(String str, String charset) throws EBServiceException {
        byte[] data = new byte[0];
        try {
            data = str.getBytes(charset);
            logger.info("编号成" + charset + "字符集类型字节成功");
        } catch (Exception e) {
            EBServiceException ex = EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString("编号成%1$s字符集类型字节失败:%2$s。",
                                    "EncodingUtil_5", "ebg-aqap-banks-nbcb-dc", new Object[0]),
                            charset, e.getMessage()),
                    e);
            logger.error("", ex);
            throw ex;
        }
        return data;
    }

}
