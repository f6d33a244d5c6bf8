// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.ksql.util;

import java.nio.charset.StandardCharsets;

/** Base64 over java.util.Base64; text is UTF-8. */
public final class Base64 {
    private Base64() {
    }

    public static String decodeToString(String s) {
        return new String(java.util.Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }
}
