/*
 * A null-safe emptiness check; text made only of spaces counts as not empty.
 */
package kd.ebg.aqap.common.front.api.boot.utils;

/**
 * String checks.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
