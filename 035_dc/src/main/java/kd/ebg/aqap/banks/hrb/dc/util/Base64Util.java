/*
 * Deflate-compresses a string's GBK bytes and Base64-encodes the result. Any failure along the way
 * is logged and rethrown as a service exception.
 */
package kd.ebg.aqap.banks.hrb.dc.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.util.Base64Utils;

public class Base64Util {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(Base64Util.class);

    public static String compressDataAndEncode(String data) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DeflaterOutputStream zos = new DeflaterOutputStream(bos);
            // GBK fixes the byte form, so the receiver must inflate and then decode with GBK. Null
            // data also lands in the catch.
            zos.write(data.getBytes("GBK"));
            // Closing finishes the deflate stream and writes its final compressed bytes. It must
            // therefore come before toByteArray, or the output would be truncated.
            zos.close();
            return getenBASE64inCodec(bos.toByteArray());
        } catch (Exception ex) {
            logger.error("哈尔滨银行报文压缩base64编号出现异常", ex);
            throw EBExceiptionUtil
                    .serviceException(
                            ResManager.loadKDString("哈尔滨银行报文压缩base64编号出现异常。", "Base64Util_0",
                                    "ebg-aqap-banks-hrb-dc", new Object[0]),
                            ex);
        }
    }

    public static String getenBASE64inCodec(byte[] b) {
        // A null array returns null rather than throwing.
        if (b == null) {
            return null;
        } else {
            return Base64Utils.encodeToString(b);
        }
    }

}
