// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the base of the
// request classes (service address and business content). Not the bank's software.
package com.icbc.api;

/**
 * One API call: the address of the service (gateway base + API path) and its business content.
 * The response class is what {@link DefaultIcbcClient#execute} parses the answer into.
 */
public abstract class AbstractIcbcRequest<T extends IcbcResponse> {

    private String serviceUrl;
    private BizContent bizContent;

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public BizContent getBizContent() {
        return bizContent;
    }

    public void setBizContent(BizContent bizContent) {
        this.bizContent = bizContent;
    }

    /** Not a bean property, so that a request logged as JSON does not walk into the class. */
    public abstract Class<T> responseType();
}
