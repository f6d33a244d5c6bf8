package kd.ebg.aqap.business.currentandfixed.method;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "currentAndFixed": transfers between current and fixed (or notice) deposits, each
 * carried by the class the bank names for its kind.
 */
public class CurAndFixedMethod extends EBServiceMethod<CurAndFixedRequest, CurAndFixedResponse> {

    @Override
    public CurAndFixedResponse executeClientRequest(CurAndFixedRequest request, EBContext context) {
        return CurAndFixedMethods.transfer(request, context, null, service -> service);
    }
}
