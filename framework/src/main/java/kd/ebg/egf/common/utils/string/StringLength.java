package kd.ebg.egf.common.utils.string;

import java.nio.charset.Charset;

/**
 * Fixed-length field helpers.
 */
public class StringLength {

    private StringLength() {
    }

    /**
     * str brought to length characters: a longer one is cut to its first length characters, a
     * shorter one is padded with pad on the right (padRight) or on the left. An empty pad pads
     * nothing; null str counts as "".
     */
    public static String fixed(String str, String pad, int length, boolean padRight) {
        String s = str == null ? "" : str;
        if (s.length() >= length) {
            return s.substring(0, length);
        }
        if (pad == null || pad.isEmpty()) {
            return s;
        }
        StringBuilder padding = new StringBuilder();
        while (padding.length() < length - s.length()) {
            padding.append(pad);
        }
        padding.setLength(length - s.length());
        return padRight ? s + padding : padding + s;
    }

    /** {@link #fixed(String, String, int, boolean)} padding on the right. */
    public static String fixedLength(String str, String pad, int length) {
        return fixed(str, pad, length, true);
    }

    /** Number of bytes of data in the encoding; null data counts 0. */
    public static int getLength4DataWithEncoding(String data, String encoding) {
        if (data == null) {
            return 0;
        }
        return data.getBytes(Charset.forName(encoding)).length;
    }
}
