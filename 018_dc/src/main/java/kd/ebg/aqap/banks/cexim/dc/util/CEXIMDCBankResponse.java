/*
 * Carries one bank reply for this channel. It holds the base response's code and message, plus
 * success, payment-success and unknown-outcome flags, a bank message text, and the paging total
 * and trace id that CommonParser fills from a reply header.
 */
package kd.ebg.aqap.banks.cexim.dc.util;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

public class CEXIMDCBankResponse extends BankResponse {

    /**
     * Kept as the raw header text and not parsed to a number.
     */
    private String totalPage;
    private String stsTraceId;

    public boolean isSubmited() {
        return isSubmited;
    }

    public void setSubmited(boolean submited) {
        isSubmited = submited;
    }

    private boolean isSubmited = false;
    /**
     * Starts true, so a reply counts as outcome-unknown unless some caller sets it false. The
     * other flags start false.
     */
    private boolean isUnkown = true;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    private boolean isSuccess = false;
    private String bankMsg;

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public boolean isUnkown() {
        return isUnkown;
    }

    public void setUnkown(boolean unkown) {
        isUnkown = unkown;
    }

    private boolean isPaySuccess = false;

    public boolean isPaySuccess() {
        return isPaySuccess;
    }

    public void setPaySuccess(boolean paySuccess) {
        isPaySuccess = paySuccess;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public String getStsTraceId() {
        return stsTraceId;
    }

    public void setStsTraceId(String stsTraceId) {
        this.stsTraceId = stsTraceId;
    }
}
