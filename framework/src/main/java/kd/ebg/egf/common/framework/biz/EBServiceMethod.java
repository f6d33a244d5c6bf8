package kd.ebg.egf.common.framework.biz;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * A business method of the gateway (balance, detail, pay ...): the service entry checks the
 * request, builds the context and calls executeClientRequest. A plugin method found under the
 * scanned package tells the keys it serves through register.
 */
public abstract class EBServiceMethod<REQ extends EBRequest, RSP extends EBResponse> {

    /**
     * Whether the request must name an account the gateway keeps (checked, with the licence,
     * before the method runs).
     */
    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * Maps the currencies in the request's body to ISO codes before it runs.
     */
    public void mappingCurrency(REQ request) {
    }

    /**
     * Maps the currencies in the response's body back after it ran.
     */
    public void mappingCurrency(RSP response) {
    }

    public abstract RSP executeClientRequest(REQ request, EBContext context);

    /**
     * A plugin's keys as JSON: key to {methodClass, requestClass, responseClass}.
     */
    public String register() {
        return "{}";
    }
}
