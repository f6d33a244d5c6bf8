/*
 * A plain holder that a connector's parser fills. Each of the four fields is set on its own, and
 * none is checked against another.
 */
package kd.ebg.egf.common.framework.bank.info;

/**
 * A bank's answer header as a connector's parser reads it: code, message and the verdict.
 */
public class BankResponse {

    private String responseCode;
    private String responseMessage;
    private String bankMsg;
    /**
     * This starts as false, so an answer whose parser never sets the verdict reads as
     * unsuccessful.
     */
    private boolean success;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
