package kd.ebg.egf.common.utils.string;

import java.io.UnsupportedEncodingException;

/**
 * Pads a field to a byte length.
 */
public class StringFormater {

    private StringFormater() {
    }

    /**
     * str padded with pad until its encoding in charsetName takes length bytes; padLeft puts the
     * padding in front (numbers), else behind (text). Null str counts as "".
     *
     * @throws UnsupportedEncodingException for an unknown charset
     * @throws IllegalArgumentException when str already takes more than length bytes
     */
    public static String formatLen(String str, int length, boolean padLeft, char pad, String charsetName)
            throws UnsupportedEncodingException {
        String s = str == null ? "" : str;
        int bytes = s.getBytes(charsetName).length;
        if (bytes > length) {
            throw new IllegalArgumentException("'" + s + "' takes " + bytes + " bytes, more than " + length);
        }
        int padBytes = String.valueOf(pad).getBytes(charsetName).length;
        StringBuilder padding = new StringBuilder();
        for (int n = bytes; n + padBytes <= length; n += padBytes) {
            padding.append(pad);
        }
        return padLeft ? padding + s : s + padding;
    }
}
