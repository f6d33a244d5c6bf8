/*
 * Holds the outcome of one CDB exchange on top of the framework's response code and message. It
 * carries a success flag, a payment-complete flag, an unknown-result flag, a submitted flag and
 * the bank message text, all through plain getters and setters that CommonParser fills.
 */
package kd.ebg.aqap.banks.cdb.ccip.common;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

public class CDBBankResponse extends BankResponse {

    private boolean isSuccess = false;
    private boolean isPaySuccess = false;
    /**
     * Starts true, unlike the other flags, so a response counts as unknown until a setter clears
     * it.
     */
    private boolean isUnkown = true;
    private boolean isSubmited = false;
    private String bankMsg;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public boolean isUnkown() {
        return isUnkown;
    }

    public void setUnkown(boolean isUnkown) {
        this.isUnkown = isUnkown;
    }

    public boolean isPaySuccess() {
        return isPaySuccess;
    }

    public void setPaySuccess(boolean isPaySuccess) {
        this.isPaySuccess = isPaySuccess;
    }

    public boolean isSubmited() {
        return isSubmited;
    }

    public void setSubmited(boolean isSubmited) {
        this.isSubmited = isSubmited;
    }
}
