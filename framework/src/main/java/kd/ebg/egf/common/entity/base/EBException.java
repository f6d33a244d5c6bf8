/*
 * Plain carrier for the error part of a response, filled and read only through its accessors,
 * without checks or derived values.
 */
package kd.ebg.egf.common.entity.base;

/**
 * The error part of a response. connectionException tells the caller that the bank never got the
 * message, so the request may be sent again.
 */
public class EBException {

    private String errorCode;
    private String message;
    private String innerException;
    private String params;
    /**
     * Defaults to false, so an error for which nobody sets this flag is never marked as safe to
     * send again.
     */
    private boolean connectionException;
    private String correlationID;
    /**
     * Kept as text; nothing here checks or enforces a format.
     */
    private String time;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getInnerException() {
        return innerException;
    }

    public void setInnerException(String innerException) {
        this.innerException = innerException;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public boolean isConnectionException() {
        return connectionException;
    }

    public void setConnectionException(boolean connectionException) {
        this.connectionException = connectionException;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
