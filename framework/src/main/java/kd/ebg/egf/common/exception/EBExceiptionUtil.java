package kd.ebg.egf.common.exception;

import java.util.Objects;

/**
 * Builds the gateway's exceptions. A service exception handed to serviceException(Throwable) is
 * returned as it is, so wrapping twice keeps the first message.
 */
public class EBExceiptionUtil {

    private EBExceiptionUtil() {
    }

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message);
    }

    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message, cause);
    }

    public static EBServiceException serviceException(String message, String errorCode, Throwable cause) {
        EBServiceException e = new EBServiceException(message, cause);
        e.setErrorCode(errorCode);
        return e;
    }

    public static EBServiceException serviceException(Throwable cause) {
        if (cause instanceof EBServiceException) {
            return (EBServiceException) cause;
        }
        return new EBServiceException(message(cause), cause);
    }

    public static EBPreCheckException preCheckException(String message) {
        return new EBPreCheckException(message);
    }

    public static EBPreCheckException preCheckException(String message, Throwable cause) {
        return new EBPreCheckException(message, cause);
    }

    /**
     * The payment surely failed at the bank: its state may be set to failed.
     */
    public static EBServiceException payFailException(String message) {
        EBServiceException e = new EBServiceException(message);
        e.setErrorCode("payFail");
        return e;
    }

    public static EBServiceException payFailException(String message, Throwable cause) {
        EBServiceException e = new EBServiceException(message, cause);
        e.setErrorCode("payFail");
        return e;
    }

    /**
     * The bank may have received the payment: its state stays unknown.
     */
    public static EBServiceException payUnknownException(String message) {
        EBServiceException e = new EBServiceException(message);
        e.setErrorCode("payUnknown");
        return e;
    }

    public static EBServiceException payUnknownException(String message, Throwable cause) {
        EBServiceException e = new EBServiceException(message, cause);
        e.setErrorCode("payUnknown");
        return e;
    }

    /**
     * One line per frame, as Throwable.printStackTrace writes them.
     */
    public static String stackTrace(StackTraceElement[] elements) {
        if (elements == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : elements) {
            sb.append("\tat ").append(element).append('\n');
        }
        return sb.toString();
    }

    private static String message(Throwable cause) {
        if (cause == null) {
            return null;
        }
        String msg = cause.getMessage();
        return Objects.isNull(msg) ? cause.toString() : msg;
    }
}
