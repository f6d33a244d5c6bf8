// Stand-in for the XW bank open-platform SDK's response (com.xwbank.sdk), which Maven Central does
// not serve: only what 013_opa calls.
package com.xwbank.sdk;

import com.alibaba.fastjson.JSONObject;

/** The platform's answer: code "0000" when the request was handled, a message, and the business data. */
public class XWBankResponse {

    private final String code;
    private final String message;
    private final JSONObject data;

    public XWBankResponse(String code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return "0000".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
