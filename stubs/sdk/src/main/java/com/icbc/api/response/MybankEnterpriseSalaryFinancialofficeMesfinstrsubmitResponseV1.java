// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the response MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitResponseV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitResponseV1 extends IcbcResponse {
    private String serialNo;
    private String result;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
