/*
 * Turns a client's buy request into one call of the bank's IBuyFinancing service through
 * FinancingMethods.call.
 */
package kd.ebg.aqap.business.financing.method;

import kd.ebg.aqap.business.financing.atomic.IBuyFinancing;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "buyFinancing": buys financing products through the bank's IBuyFinancing service.
 */
public class BuyFinancingMethod extends EBServiceMethod<FinancingRequest, FinancingResponse> {

    @Override
    public FinancingResponse executeClientRequest(FinancingRequest request, EBContext context) {
        // With false, a failure before the connection was reached and with no after-send throwable
        // marks the purchases FAIL, otherwise UNKNOWN.
        return FinancingMethods.call(request, context, IBuyFinancing.class, IBuyFinancing::buyFinancing, false);
    }
}
