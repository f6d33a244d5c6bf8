package kd.ebg.aqap.banks.pab.opa.sign.util;

/**
 * String padding for the fixed-width fields around the signature.
 */
public class StringTool {

    /**
     * Pads value with fill up to length characters, on the left when left is true; a longer value is
     * returned unchanged.
     */
    public static String fillChar(String value, char fill, int length, boolean left) {
        String text = value == null ? "" : value;
        StringBuilder padding = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            padding.append(fill);
        }
        return left ? padding + text : text + padding;
    }
}
