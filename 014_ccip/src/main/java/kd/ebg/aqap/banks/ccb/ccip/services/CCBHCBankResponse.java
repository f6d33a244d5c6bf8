package kd.ebg.aqap.banks.ccb.ccip.services;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

/**
 * An answer of the front proxy or of the bank core as the services read it: success of the call,
 * the code and message, and the bank message (the decoded bank XML for the front proxy, the
 * description for the bank core). Until a parser sets the flags the outcome reads as unknown.
 */
public class CCBHCBankResponse extends BankResponse {

    private boolean isSuccess = false;
    private boolean isPaySuccess = false;
    private boolean isUnkown = true;
    private String bankMsg;

    @Override
    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    @Override
    public String getBankMsg() {
        return bankMsg;
    }

    @Override
    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public boolean isPaySuccess() {
        return isPaySuccess;
    }

    public void setPaySuccess(boolean isPaySuccess) {
        this.isPaySuccess = isPaySuccess;
    }

    public boolean isUnkown() {
        return isUnkown;
    }

    public void setUnkown(boolean isUnkown) {
        this.isUnkown = isUnkown;
    }
}
