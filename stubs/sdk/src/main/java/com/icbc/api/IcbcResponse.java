// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the base of the
// response classes (return code and message of the gateway / business). Not the bank's software.
package com.icbc.api;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * return_code 0 is success; any other code is the gateway's or the business's refusal.
 */
public class IcbcResponse {

    @JSONField(name = "return_code")
    private int returnCode;
    @JSONField(name = "return_msg")
    private String returnMsg;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public boolean isSuccess() {
        return returnCode == 0;
    }
}
