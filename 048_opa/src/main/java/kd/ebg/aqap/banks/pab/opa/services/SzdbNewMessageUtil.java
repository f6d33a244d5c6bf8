package kd.ebg.aqap.banks.pab.opa.services;

/**
 * Values of the message head that depend on the request.
 */
public class SzdbNewMessageUtil {

    /**
     * The head's two-character message number names the body's charset: 01 GBK, 02 UTF-8, 03 GB18030.
     */
    public static String getCharsetParameterValue(String charset) {
        if ("UTF-8".equalsIgnoreCase(charset) || "UTF8".equalsIgnoreCase(charset)) {
            return "02";
        }
        if ("GB18030".equalsIgnoreCase(charset)) {
            return "03";
        }
        return "01";
    }
}
