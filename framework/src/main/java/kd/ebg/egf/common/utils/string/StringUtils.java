package kd.ebg.egf.common.utils.string;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers used by the bank services.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** Trimmed text; null stays null. */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /** Every occurrence of search replaced; null or empty text and an empty search give the text back. */
    public static String replace(String text, String search, String replacement) {
        if (isEmpty(text) || isEmpty(search) || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }

    /**
     * Splits at each occurrence of the whole separator and keeps every token, empty ones and a
     * trailing empty one included, so fields keep their positions: "a||b|" by "|" gives
     * [a, "", b, ""]. Null text gives null, empty text an empty array.
     */
    public static String[] split(String str, String separator) {
        if (str == null) {
            return null;
        }
        if (str.isEmpty()) {
            return new String[0];
        }
        if (isEmpty(separator)) {
            return new String[]{str};
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        while ((index = str.indexOf(separator, start)) >= 0) {
            parts.add(str.substring(start, index));
            start = index + separator.length();
        }
        parts.add(str.substring(start));
        return parts.toArray(new String[0]);
    }

    /** The parts joined by one space; null parts are left out. */
    public static String catWithSpace(String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (part == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** Bytes read as UTF-8 text; null gives null. */
    public static String byteToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** Same as {@link #byteToString(byte[])}. */
    public static String byte2String(byte[] bytes) {
        return byteToString(bytes);
    }

    /**
     * The longest head of str whose encoding in charsetName takes at most maxBytes bytes, never
     * cutting a character in two (a Chinese character takes 2 bytes in GBK, 3 in UTF-8).
     * Null gives null.
     */
    public static String substringChinese(String str, String charsetName, int maxBytes) {
        if (str == null) {
            return null;
        }
        Charset charset = isEmpty(charsetName) ? StandardCharsets.UTF_8 : Charset.forName(charsetName);
        if (str.getBytes(charset).length <= maxBytes) {
            return str;
        }
        int used = 0;
        int end = 0;
        while (end < str.length()) {
            int cp = str.codePointAt(end);
            int next = end + Character.charCount(cp);
            int len = str.substring(end, next).getBytes(charset).length;
            if (used + len > maxBytes) {
                break;
            }
            used += len;
            end = next;
        }
        return str.substring(0, end);
    }
}
