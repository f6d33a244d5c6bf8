// Stand-in for the bank API SDK's own Base64 codec (not served by Maven Central). Not the bank's software.
package com.icbc.bcprov.org.bouncycastle.util.encoders;

public class Base64 {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
