/*
 * Converts a string to bytes in a named character set, logs the outcome and turns any failure into
 * an EBServiceException.
 */
package kd.ebg.aqap.banks.qlb.dc.service.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;

public class EncodingUtil {

    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(EncodingUtil.class);

    public static byte[] encode(String plainStr, String coding) throws EBServiceException {
        byte[] encodedStr = new byte[0];
        try {
            // An unknown charset name or a null plainStr throws here, and the catch wraps it, so
            // callers never receive the empty initial array.
            encodedStr = plainStr.getBytes(coding);
            logger.info("编号成功");
        } catch (Exception e) {
            logger.error("", e);
            throw new EBServiceException(String.format(ResManager.loadKDString("编号失败%s", "EncodingUtil_1", "ebg-aqap-banks-qlb-dc", new Object[0]),
                    e));
        }
        return encodedStr;
    }
}
