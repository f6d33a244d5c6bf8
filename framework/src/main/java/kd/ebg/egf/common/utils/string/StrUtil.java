/*
 * String helpers that tolerate null input: emptiness and blankness checks, trimming, equality,
 * joining and splitting.
 */
package kd.ebg.egf.common.utils.string;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Small string checks and helpers.
 */
public class StrUtil {

    private StrUtil() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String str) {
        // trim strips characters up to U+0020, so control characters count as blank but a
        // non-breaking space does not.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /** Null-safe equality. */
    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    /** The non-null parts joined with the separator. */
    public static String join(String separator, Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (part == null) {
                    continue;
                }
                // The separator goes only after something has been written, so join(",", "", "b")
                // gives "b" and a null separator joins with nothing between.
                if (sb.length() > 0 && separator != null) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** Splits at each separator, keeping empty parts; null gives an empty list. */
    public static List<String> split(String str, char separator) {
        List<String> parts = new ArrayList<>();
        if (str == null) {
            return parts;
        }
        int start = 0;
        // Splits on a single character with no regex, so "a,,b," gives [a, "", b, ""] and "" gives
        // [""].
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == separator) {
                parts.add(str.substring(start, i));
                start = i + 1;
            }
        }
        // Adds the tail after the last separator, which keeps a trailing empty field.
        parts.add(str.substring(start));
        return parts;
    }
}
