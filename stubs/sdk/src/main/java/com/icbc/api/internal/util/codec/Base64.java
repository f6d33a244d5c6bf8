// Stand-in for the ICBC open platform API SDK (not served by Maven Central): its Base64 codec,
// only the member the ICBC_OPA connector (040_opa) calls. Not the bank's software.
package com.icbc.api.internal.util.codec;

public class Base64 {

    private Base64() {
    }

    /** The Base64 text (no line breaks) of the bytes, as ASCII bytes. */
    public static byte[] encodeBase64(byte[] binaryData) {
        return java.util.Base64.getEncoder().encode(binaryData);
    }
}
