// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the response MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitResponseV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitResponseV1 extends IcbcResponse {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
