/*
 * Asks the bank's IQueryBuyFinancing service for the states of purchases, through
 * FinancingMethods.call.
 */
package kd.ebg.aqap.business.financing.method;

import kd.ebg.aqap.business.financing.atomic.IQueryBuyFinancing;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "queryBuyFinancing": the states of purchases, from the bank's IQueryBuyFinancing service.
 */
public class QueryBuyFinancingMethod extends EBServiceMethod<FinancingRequest, FinancingResponse> {

    @Override
    public FinancingResponse executeClientRequest(FinancingRequest request, EBContext context) {
        // With true, the purchases count as already submitted, so any failure of the query leaves
        // them UNKNOWN, never FAIL.
        return FinancingMethods.call(request, context, IQueryBuyFinancing.class, IQueryBuyFinancing::queryBuyFinancing, true);
    }
}
