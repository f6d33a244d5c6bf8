// Stand-in for the XW bank open-platform SDK's transfer request (com.xwbank.sdk), which Maven
// Central does not serve: only the members 013_opa calls.
package com.xwbank.sdk.entity.transfer;

import com.xwbank.sdk.entity.BaseRequestInfo;

/** One transfer from the merchant's account, identified by the merchant's order number. */
public class TransferInfo extends BaseRequestInfo {

    private String mcht_no;
    private String mcht_order_no;
    private String out_acct_no;
    private String out_acct_name;
    private String in_acct_no;
    private String in_acct_name;
    private String in_bank_no;
    private String in_bank_name;
    private String amount;
    private String currency;
    private String remark;

    @Override
    public String serviceName() {
        return "transfer";
    }

    public String getMcht_no() {
        return mcht_no;
    }

    public void setMcht_no(String mcht_no) {
        this.mcht_no = mcht_no;
    }

    public String getMcht_order_no() {
        return mcht_order_no;
    }

    public void setMcht_order_no(String mcht_order_no) {
        this.mcht_order_no = mcht_order_no;
    }

    public String getOut_acct_no() {
        return out_acct_no;
    }

    public void setOut_acct_no(String out_acct_no) {
        this.out_acct_no = out_acct_no;
    }

    public String getOut_acct_name() {
        return out_acct_name;
    }

    public void setOut_acct_name(String out_acct_name) {
        this.out_acct_name = out_acct_name;
    }

    public String getIn_acct_no() {
        return in_acct_no;
    }

    public void setIn_acct_no(String in_acct_no) {
        this.in_acct_no = in_acct_no;
    }

    public String getIn_acct_name() {
        return in_acct_name;
    }

    public void setIn_acct_name(String in_acct_name) {
        this.in_acct_name = in_acct_name;
    }

    public String getIn_bank_no() {
        return in_bank_no;
    }

    public void setIn_bank_no(String in_bank_no) {
        this.in_bank_no = in_bank_no;
    }

    public String getIn_bank_name() {
        return in_bank_name;
    }

    public void setIn_bank_name(String in_bank_name) {
        this.in_bank_name = in_bank_name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
