// Stand-in for the XW bank open-platform SDK's transfer result request (com.xwbank.sdk), which
// Maven Central does not serve: only the members 013_opa calls.
package com.xwbank.sdk.entity.querytransfer;

import com.xwbank.sdk.entity.BaseRequestInfo;

/** The state of one transfer, by the merchant's order number. */
public class QueryTransferInfo extends BaseRequestInfo {

    private String mcht_no;
    private String mcht_order_no;

    @Override
    public String serviceName() {
        return "queryTransfer";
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
}
