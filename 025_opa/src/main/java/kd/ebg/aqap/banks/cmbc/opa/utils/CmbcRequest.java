package kd.ebg.aqap.banks.cmbc.opa.utils;

import java.util.Map;

/**
 * One call of the open platform: the service method (e.g. account.transinfo.balance_query) and
 * its business parameters, which CmbcPacker signs and encrypts into busi_param.
 */
public class CmbcRequest {

    private final String method;

    private Map<String, Object> busiParamMap;

    public CmbcRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, Object> getBusiParamMap() {
        return busiParamMap;
    }

    public void setBusiParamMap(Map<String, Object> busiParamMap) {
        this.busiParamMap = busiParamMap;
    }
}
