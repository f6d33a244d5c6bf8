/*
 * Unchecked exception that adds a mutable error code to the message, so callers need not declare
 * it.
 */
package kd.ebg.egf.common.exception;

/**
 * Base of the gateway's own runtime exceptions: a message and an error code.
 */
public class EBBaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless a constructor that takes a code or setErrorCode supplies one.
     */
    private String errorCode;

    public EBBaseException(String message) {
        super(message);
    }

    public EBBaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public EBBaseException(Throwable cause) {
        // Uses the cause's own message, not the cause's toString; a null cause gives a null
        // message.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    /**
     * The first String is the code and the second the message, the reverse of the message-only
     * constructor with one String.
     */
    public EBBaseException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public EBBaseException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
