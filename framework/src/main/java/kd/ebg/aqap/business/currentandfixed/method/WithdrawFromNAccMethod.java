package kd.ebg.aqap.business.currentandfixed.method;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "withdrawFromNAcc": withdrawals from notice deposits (kind WNB), carried by the class
 * the bank names for them.
 */
public class WithdrawFromNAccMethod extends EBServiceMethod<CurAndFixedRequest, CurAndFixedResponse> {

    @Override
    public CurAndFixedResponse executeClientRequest(CurAndFixedRequest request, EBContext context) {
        return CurAndFixedMethods.transfer(request, context, "WNB", service -> service);
    }
}
