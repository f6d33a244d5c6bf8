/*
 * Turns a client's redeem request into one call of the bank's IRedeemFinancing service through
 * FinancingMethods.call.
 */
package kd.ebg.aqap.business.financing.method;

import kd.ebg.aqap.business.financing.atomic.IRedeemFinancing;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * Key "redeemFinancing": redeems financing products through the bank's IRedeemFinancing service.
 */
public class RedeemFinancingMethod extends EBServiceMethod<FinancingRequest, FinancingResponse> {

    @Override
    public FinancingResponse executeClientRequest(FinancingRequest request, EBContext context) {
        // With false, a redemption that failed before connecting, with no after-send throwable, is
        // marked FAIL; otherwise it is UNKNOWN.
        return FinancingMethods.call(request, context, IRedeemFinancing.class, IRedeemFinancing::redeemFinancing, false);
    }
}
