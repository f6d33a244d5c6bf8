// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the client's failure
// (transport, signature, answer). Not the bank's software.
package com.icbc.api;

public class IcbcApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public IcbcApiException(String message) {
        super(message);
    }

    public IcbcApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
