package kd.ebg.egf.common.utils;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Opens a stored certificate's bytes for the customer and certificate they belong to. The store
 * keeps the files as they were uploaded (versions 0 and 1 differ only in how their Base64 text is
 * read), so the bytes come back unchanged; a version the store does not write is refused.
 */
public class DesUtil {

    private DesUtil() {
    }

    public static byte[] decryptProxyCert(byte[] data, String customId, int cipherVersion, String certId) {
        if (cipherVersion != 0 && cipherVersion != 1) {
            throw EBExceiptionUtil.serviceException(String.format("certificate %s of customer %s: unsupported cipher version %s",
                    certId, customId, cipherVersion));
        }
        return data;
    }
}
