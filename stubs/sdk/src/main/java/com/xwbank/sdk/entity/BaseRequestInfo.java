// Stand-in for the XW bank open-platform SDK's request base (com.xwbank.sdk), which Maven Central
// does not serve: a small working replacement with only what 013_opa calls.
package com.xwbank.sdk.entity;

import com.alibaba.fastjson.annotation.JSONField;

/** A business request of the open platform: the service it calls and its business fields (snake_case). */
public abstract class BaseRequestInfo {

    private String version;

    private String appId;

    /** The open platform's service name, the last part of the request path. */
    public abstract String serviceName();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @JSONField(serialize = false)
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
