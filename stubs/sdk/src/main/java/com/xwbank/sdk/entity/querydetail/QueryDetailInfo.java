// Stand-in for the XW bank open-platform SDK's transaction detail request (com.xwbank.sdk), which
// Maven Central does not serve: only the members 013_opa calls.
package com.xwbank.sdk.entity.querydetail;

import com.xwbank.sdk.entity.BaseRequestInfo;

/** Transactions of one account between two dates (yyyyMMdd), one page at a time (page_no from 1). */
public class QueryDetailInfo extends BaseRequestInfo {

    private String mcht_no;
    private String acct_no;
    private String start_date;
    private String end_date;
    private String page_no;
    private String page_size;

    @Override
    public String serviceName() {
        return "queryDetail";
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

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getPage_no() {
        return page_no;
    }

    public void setPage_no(String page_no) {
        this.page_no = page_no;
    }

    public String getPage_size() {
        return page_size;
    }

    public void setPage_size(String page_size) {
        this.page_size = page_size;
    }
}
