/*
 * Runtime exception whose error code is always "duplicateException", whichever constructor is
 * used.
 */
package kd.ebg.egf.common.exception;

public class EBDuplicateException extends EBBaseException {

    private static final long serialVersionUID = 1L;

    public static final String ERROR_CODE = "duplicateException";

    public EBDuplicateException(String message) {
        super(ERROR_CODE, message);
    }

    public EBDuplicateException(String message, Throwable cause) {
        super(ERROR_CODE, message, cause);
    }

    public EBDuplicateException(Throwable cause) {
        // Takes the message from the cause; a null cause gives a null message.
        super(ERROR_CODE, cause == null ? null : cause.getMessage(), cause);
    }
}
