package kd.ebg.aqap.banks.glb.dc.services.utils;

import java.util.regex.Pattern;

/**
 * String helpers of this version.
 */
public class GLBStringUtils {

    private static final Pattern BLANK = Pattern.compile("\\s*|\t|\r|\n");

    private GLBStringUtils() {
    }

    /**
     * Removes spaces, tabs and line breaks; null stays null.
     */
    public static String replaceBlank(String str) {
        return str == null ? null : BLANK.matcher(str).replaceAll("");
    }
}
