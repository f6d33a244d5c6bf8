/*
 * Runtime exception whose error code is always "preException", whichever constructor is used.
 */
package kd.ebg.egf.common.exception;

public class EBPreCheckException extends EBBaseException {

    private static final long serialVersionUID = 1L;

    public static final String ERROR_CODE = "preException";

    public EBPreCheckException(String message) {
        super(ERROR_CODE, message);
    }

    public EBPreCheckException(String message, Throwable cause) {
        super(ERROR_CODE, message, cause);
    }

    public EBPreCheckException(Throwable cause) {
        // Takes the message from the cause; a null cause gives a null message.
        super(ERROR_CODE, cause == null ? null : cause.getMessage(), cause);
    }
}
