// Stand-in for the XW bank open-platform SDK's balance query request (com.xwbank.sdk), which Maven
// Central does not serve: only the members 013_opa calls.
package com.xwbank.sdk.entity.querybalance;

import com.xwbank.sdk.entity.BaseRequestInfo;

/** Balance of one account: today's (no bal_date) or a past day's (bal_date yyyyMMdd). */
public class QueryBalanceInfo extends BaseRequestInfo {

    private String mcht_no;
    private String acct_no;
    private String bal_date;

    @Override
    public String serviceName() {
        return "queryBalance";
    }

    public String getMcht_no() {
        return mcht_no;
    }

    public void setMcht_no(String mcht_no) {
        this.mcht_no = mcht_no;
    }

    public String getAcct_no() {
        return acct_no;
    }

    public void setAcct_no(String acct_no) {
        this.acct_no = acct_no;
    }

    public String getBal_date() {
        return bal_date;
    }

    public void setBal_date(String bal_date) {
        this.bal_date = bal_date;
    }
}
