/*
 * A gateway exception that always carries the error code serviceException, together with a
 * message, a cause, or both.
 */
package kd.ebg.egf.common.exception;

public class EBServiceException extends EBBaseException {

    private static final long serialVersionUID = 1L;

    public static final String ERROR_CODE = "serviceException";

    public EBServiceException(String message) {
        super(ERROR_CODE, message);
    }

    public EBServiceException(String message, Throwable cause) {
        super(ERROR_CODE, message, cause);
    }

    public EBServiceException(Throwable cause) {
        // With only a cause, the cause's message becomes this exception's message; a null cause
        // passes a null message and a null cause to the base.
        super(ERROR_CODE, cause == null ? null : cause.getMessage(), cause);
    }
}
