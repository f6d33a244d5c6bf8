/*
 * Runtime exception whose error code is always "dbSaveException", whichever constructor is used.
 */
package kd.ebg.egf.common.exception;

public class EBDbSaveException extends EBBaseException {

    private static final long serialVersionUID = 1L;

    public static final String ERROR_CODE = "dbSaveException";

    public EBDbSaveException(String message) {
        super(ERROR_CODE, message);
    }

    public EBDbSaveException(String message, Throwable cause) {
        super(ERROR_CODE, message, cause);
    }

    public EBDbSaveException(Throwable cause) {
        // Takes the message from the cause; a null cause gives a null message.
        super(ERROR_CODE, cause == null ? null : cause.getMessage(), cause);
    }
}
