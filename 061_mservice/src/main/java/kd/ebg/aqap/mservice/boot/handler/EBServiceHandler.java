package kd.ebg.aqap.mservice.boot.handler;

import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * The plain handler of one business key: its business method and the request and response
 * classes that handler.json names for it.
 */
public class EBServiceHandler<REQ extends EBRequest, RSP extends EBResponse> {

    private final String method;
    private final EBServiceMethod<REQ, RSP> serviceMethod;
    private final Class<REQ> requestClass;
    private final Class<RSP> responseClass;

    public EBServiceHandler(String method, EBServiceMethod<REQ, RSP> serviceMethod, Class<REQ> requestClass,
                            Class<RSP> responseClass) {
        this.method = method;
        this.serviceMethod = serviceMethod;
        this.requestClass = requestClass;
        this.responseClass = responseClass;
    }
}
