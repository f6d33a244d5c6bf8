/*
 * Cuts a postscript to at most 30 or 35 characters, or any given length, and returns "" when
 * StrUtil finds it empty.
 */
package kd.ebg.aqap.banks.abc.ecny.utils;

import kd.ebg.egf.common.utils.string.StrUtil;

public class MessageUtil {
    public static String getFixed30PostScript(String postScript) {
        return getFixedPostScript(postScript, 30);
    }

    public static String getFixed35PostScript(String postScript) {
        return getFixedPostScript(postScript, 35);
    }

    public static String getFixedPostScript(String postScript, int formatLength) {
        if (StrUtil.isEmpty(postScript)) {
            return "";
        }
        // For example, a 40-character text with formatLength 35 keeps its first 35, while a text
        // of exactly 35 passes through unchanged.
        if (postScript.length() > formatLength) {
            return postScript.substring(0, formatLength);
        } else {
            return postScript;
        }
    }
}
