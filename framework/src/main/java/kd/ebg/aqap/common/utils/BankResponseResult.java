package kd.ebg.aqap.common.utils;

import java.util.Arrays;

/**
 * A bank's result code for one item, judged against the codes that mean success and failure.
 */
public class BankResponseResult {

    private final String responseCode;
    private String id;
    private String bankMessage;
    private String[] successCodes = new String[0];
    private String[] failedCodes = new String[0];

    public BankResponseResult(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankMessage() {
        return bankMessage;
    }

    public void setBankMessage(String bankMessage) {
        this.bankMessage = bankMessage;
    }

    public void setSuccessCodes(String[] successCodes) {
        this.successCodes = successCodes == null ? new String[0] : successCodes;
    }

    public void setFailedCodes(String[] failedCodes) {
        this.failedCodes = failedCodes == null ? new String[0] : failedCodes;
    }

    /** The code is one of the success codes. */
    public boolean isSuccess() {
        return responseCode != null && Arrays.asList(successCodes).contains(responseCode);
    }

    /** The code is one of the failure codes. */
    public boolean isFailed() {
        return responseCode != null && Arrays.asList(failedCodes).contains(responseCode);
    }
}
