/*
 * Asks the bank's IQueryRedeemFinancing service for the states of redemptions, through
 * FinancingMethods.call.
 */
package kd.ebg.aqap.business.financing.method;

import kd.ebg.aqap.business.financing.atomic.IQueryRedeemFinancing;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "queryRedeemFinancing": the states of redemptions, from the bank's IQueryRedeemFinancing service.
 */
public class QueryRedeemFinancingMethod extends EBServiceMethod<FinancingRequest, FinancingResponse> {

    @Override
    public FinancingResponse executeClientRequest(FinancingRequest request, EBContext context) {
        // With true, the redemptions count as already submitted, so a failed query marks them
        // UNKNOWN and never FAIL.
        return FinancingMethods.call(request, context, IQueryRedeemFinancing.class, IQueryRedeemFinancing::queryRedeemFinancing, true);
    }
}
