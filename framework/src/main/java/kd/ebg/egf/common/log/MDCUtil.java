/*
 * Copies twelve identity fields of an EBContext into slf4j's MDC under fixed keys, and
 * clearBankMDC removes the same keys.
 */
package kd.ebg.egf.common.log;

import kd.ebg.egf.common.context.EBContext;

import org.slf4j.MDC;

/**
 * Puts a request's identities into the logging context, so that every log line of the request
 * carries them.
 */
public class MDCUtil {

    /**
     * Every key that initMDC puts must also be listed here, or clearBankMDC leaves it behind for
     * the next task on the same thread.
     */
    private static final String[] KEYS = {"customID", "bankVersionID", "bankLoginID", "bizName", "subBizName",
        "bizSeqID", "requestSeqID", "logBizSeqID", "logRequestSeqID", "loggerBatchNo", "loggerDetailNo", "loggerBankNo"};

    private MDCUtil() {
    }

    public static void clearBankMDC() {
        for (String key : KEYS) {
            MDC.remove(key);
        }
    }

    /**
     * From the current thread's context.
     */
    public static void initMDC() {
        initMDC(EBContext.getContext());
    }

    public static void initMDC(EBContext context) {
        // A null context leaves the MDC as it is, including any keys from an earlier request.
        if (context == null) {
            return;
        }
        put("customID", context.getCustomID());
        put("bankVersionID", context.getBankVersionID());
        put("bankLoginID", context.getBankLoginID());
        put("bizName", context.getBizName());
        put("subBizName", context.getSubBizName());
        put("bizSeqID", context.getBizSeqID());
        put("requestSeqID", context.getRequestSeqID());
        put("logBizSeqID", context.getLogBizSeqID());
        put("logRequestSeqID", context.getLogRequestSeqID());
        put("loggerBatchNo", context.getLoggerBatchNo());
        put("loggerDetailNo", context.getLoggerDetailNo());
        put("loggerBankNo", context.getLoggerBankNo());
    }

    /**
     * A null field removes the key instead of putting it, so a value from an earlier request on
     * this thread does not survive.
     */
    private static void put(String key, String value) {
        if (value == null) {
            MDC.remove(key);
        } else {
            MDC.put(key, value);
        }
    }
}
