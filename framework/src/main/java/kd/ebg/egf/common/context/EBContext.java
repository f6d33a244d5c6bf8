/*
 * Keeps the state of one bank call in a ThreadLocal, so any code on the same thread reaches it
 * through getContext without passing it along. The service entry builds a context with Builder,
 * installs it with setContext, and clears it with destroy or setContext(null) when the call ends.
 * The bank parameters and the charset are caches derived from bankVersionID and bankLoginID: the
 * getters fill them on first use, and the two ID setters empty them whenever the ID really
 * changes. The call stage, the failure message and the running parameters are written here during
 * the call and read back later on the same thread.
 */
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.conf.BankParameter;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Everything a bank call needs to know about the request it serves: customer, business, bank
 * version and login, serial numbers, and the stage it reached. One per thread, set by the service
 * entry (or a job) before a business method runs and destroyed after it.
 */
public class EBContext {

    /**
     * Each thread sees only the context it set itself; a pooled thread keeps the previous call's
     * context until destroy or setContext(null) runs.
     */
    private static final ThreadLocal<EBContext> CURRENT = new ThreadLocal<>();

    private long createTime;
    private String customID;
    private String logRequestSeqID;
    private String bizName;
    private String subBizName;
    private String bankVersionID;
    private String bankLoginID;
    private String logBizSeqID;
    private String bizSeqID;
    private String requestSeqID;
    private String bankRequestSeq;
    private String loggerBatchNo;
    private String loggerDetailNo;
    private String loggerBankNo;
    private boolean schedule;
    private boolean unitTest;
    private BankAcnt bankAcnt;
    /**
     * Holds a state number from EBExceptionEnum; 2 (PROCESS_CONNECTION) marks a failure while the
     * connection was being made.
     */
    private int processFlag;
    private String exceptionMsg;
    private Throwable throwableAfterSend;
    /**
     * Cache derived from the bank login; null means it is read again on the next getCharsetName.
     */
    private String charsetName;
    /**
     * Cache built from bankVersionID and bankLoginID; null means it is rebuilt on the next
     * getParameter.
     */
    private IParameter parameter;
    /**
     * Starts empty for each new context, but setRunningParams may replace it with null, which
     * RequestContextUtils checks for before use.
     */
    private Map<String, String> runningParams = new HashMap<>(8);
    private IConnection connection;
    private String proxyType;

    public static EBContext getContext() {
        // Null when this thread never set a context or has already cleared it.
        return CURRENT.get();
    }

    public static void setContext(EBContext context) {
        // A null argument removes the thread's entry instead of storing null, so nothing is left
        // behind on a pooled thread.
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    public static void destroy() {
        CURRENT.remove();
    }

    /**
     * Reads the current context's bank login parameters (and its charset) from the settings. Call
     * it after the bank login or version of the context changed.
     */
    public static void initParameter() {
        EBContext context = getContext();
        // Without a current context there is nothing to refresh, so the call does nothing.
        if (context == null) {
            return;
        }
        // Replaces any parameter object, including one given through setParameter, and reads the
        // charset right away instead of on first use.
        BankParameter parameter = new BankParameter(context.getBankVersionID(), context.getBankLoginID());
        context.parameter = parameter;
        context.charsetName = parameter.getCharset();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The bank login's parameters, read on first use.
     */
    public IParameter getParameter() {
        // Built from the IDs held at the time of the first call; a later change of either ID nulls
        // this field, so the next call builds it again for the new login.
        if (parameter == null) {
            parameter = new BankParameter(bankVersionID, bankLoginID);
        }
        return parameter;
    }

    public void setParameter(IParameter parameter) {
        // The charset cache is left as it is, so a charset read earlier keeps being returned after
        // the parameter object is swapped.
        this.parameter = parameter;
    }

    /**
     * The bank login's charset, read on first use (UTF-8 when nothing names one).
     */
    public String getCharsetName() {
        if (charsetName == null) {
            // Depends on getParameter, so a charset is read from a parameter object that is built
            // on demand.
            charsetName = getParameter().getCharset();
        }
        return charsetName;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    /**
     * The serial number of the message to the bank: the request's one unless a connector set its
     * own.
     */
    public String getBankRequestSeq() {
        // The fallback is stored, not just returned: with requestSeqID "R1" the first read keeps
        // "R1", and a later setRequestSeqID("R2") still leaves "R1" here unless setBankRequestSeq
        // is called.
        if (bankRequestSeq == null) {
            bankRequestSeq = requestSeqID;
        }
        return bankRequestSeq;
    }

    public void setBankRequestSeq(String bankRequestSeq) {
        this.bankRequestSeq = bankRequestSeq;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    /**
     * Keeps the message of a failure, which the service entry reports before the exception's own.
     */
    public void setExceptionMsg(Throwable throwable) {
        // Only the message text is kept; a null throwable, or one whose message is null, leaves
        // null.
        this.exceptionMsg = throwable == null ? null : throwable.getMessage();
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setBankVersionID(String bankVersionID) {
        // Compares the IDs null-safely: "V1" to "V1" keeps the caches, while "V1" to "V2" or "V1"
        // to null drops the parameter and the charset so that both are read again.
        if (bankVersionID == null ? this.bankVersionID != null : !bankVersionID.equals(this.bankVersionID)) {
            parameter = null;
            charsetName = null;
        }
        this.bankVersionID = bankVersionID;
    }

    public void setBankLoginID(String bankLoginID) {
        // Same rule as for the version ID, so switching to another login within one call never
        // reuses the old login's parameters.
        if (bankLoginID == null ? this.bankLoginID != null : !bankLoginID.equals(this.bankLoginID)) {
            parameter = null;
            charsetName = null;
        }
        this.bankLoginID = bankLoginID;
    }

    public void setLogger_batch_no(String loggerBatchNo) {
        this.loggerBatchNo = loggerBatchNo;
    }

    public void setLogger_detail_no(String loggerDetailNo) {
        this.loggerDetailNo = loggerDetailNo;
    }

    public void setLogger_bank_no(String loggerBankNo) {
        this.loggerBankNo = loggerBankNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getLogRequestSeqID() {
        return logRequestSeqID;
    }

    public void setLogRequestSeqID(String logRequestSeqID) {
        this.logRequestSeqID = logRequestSeqID;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getSubBizName() {
        return subBizName;
    }

    public void setSubBizName(String subBizName) {
        this.subBizName = subBizName;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public String getLogBizSeqID() {
        return logBizSeqID;
    }

    public void setLogBizSeqID(String logBizSeqID) {
        this.logBizSeqID = logBizSeqID;
    }

    public String getBizSeqID() {
        return bizSeqID;
    }

    public void setBizSeqID(String bizSeqID) {
        this.bizSeqID = bizSeqID;
    }

    public String getRequestSeqID() {
        return requestSeqID;
    }

    public void setRequestSeqID(String requestSeqID) {
        this.requestSeqID = requestSeqID;
    }

    public String getLoggerBatchNo() {
        return loggerBatchNo;
    }

    public String getLoggerDetailNo() {
        return loggerDetailNo;
    }

    public String getLoggerBankNo() {
        return loggerBankNo;
    }

    public boolean isSchedule() {
        return schedule;
    }

    public void setSchedule(boolean schedule) {
        this.schedule = schedule;
    }

    public boolean isUnitTest() {
        return unitTest;
    }

    public void setUnitTest(boolean unitTest) {
        this.unitTest = unitTest;
    }

    public BankAcnt getBankAcnt() {
        return bankAcnt;
    }

    public void setBankAcnt(BankAcnt bankAcnt) {
        this.bankAcnt = bankAcnt;
    }

    public int getProcessFlag() {
        return processFlag;
    }

    public void setProcessFlag(int processFlag) {
        this.processFlag = processFlag;
    }

    public Throwable getThrowableAfterSend() {
        return throwableAfterSend;
    }

    public void setThrowableAfterSend(Throwable throwableAfterSend) {
        this.throwableAfterSend = throwableAfterSend;
    }

    public Map<String, String> getRunningParams() {
        return runningParams;
    }

    public void setRunningParams(Map<String, String> runningParams) {
        // Accepts null; RequestContextUtils.setRunningParam then puts a new map in place of it.
        this.runningParams = runningParams;
    }

    public IConnection getConnection() {
        return connection;
    }

    public void setConnection(IConnection connection) {
        this.connection = connection;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Writes the fields directly, skipping the cache clearing of the ID setters, which is harmless
     * because the context is new and nothing is cached yet; it does not install the context on the
     * thread.
     */
    public static class Builder {

        private final EBContext context = new EBContext();

        public Builder createTime(long createTime) {
            context.createTime = createTime;
            return this;
        }

        public Builder customID(String customID) {
            context.customID = customID;
            return this;
        }

        public Builder logRequestSeqID(String logRequestSeqID) {
            context.logRequestSeqID = logRequestSeqID;
            return this;
        }

        public Builder bizName(String bizName) {
            context.bizName = bizName;
            return this;
        }

        public Builder subBizName(String subBizName) {
            context.subBizName = subBizName;
            return this;
        }

        public Builder bankVersionID(String bankVersionID) {
            context.bankVersionID = bankVersionID;
            return this;
        }

        public Builder bankLoginID(String bankLoginID) {
            context.bankLoginID = bankLoginID;
            return this;
        }

        public Builder logBizSeqID(String logBizSeqID) {
            context.logBizSeqID = logBizSeqID;
            return this;
        }

        public Builder bizSeqID(String bizSeqID) {
            context.bizSeqID = bizSeqID;
            return this;
        }

        public Builder requestSeqID(String requestSeqID) {
            context.requestSeqID = requestSeqID;
            return this;
        }

        public Builder loggerBatchNo(String loggerBatchNo) {
            context.loggerBatchNo = loggerBatchNo;
            return this;
        }

        public Builder loggerDetailNo(String loggerDetailNo) {
            context.loggerDetailNo = loggerDetailNo;
            return this;
        }

        public Builder loggerBankNo(String loggerBankNo) {
            context.loggerBankNo = loggerBankNo;
            return this;
        }

        public Builder schedule(boolean schedule) {
            context.schedule = schedule;
            return this;
        }

        public EBContext build() {
            // Returns the same instance on every call, so builder calls made after build still
            // change the context already handed out.
            return context;
        }
    }
}
