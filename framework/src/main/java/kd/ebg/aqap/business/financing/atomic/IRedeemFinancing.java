/*
 * A bank's redemption service, which RedeemFinancingMethod finds by this interface type and calls
 * through redeemFinancing.
 */
package kd.ebg.aqap.business.financing.atomic;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Redeems financing products.
 */
public interface IRedeemFinancing extends IBankService<BankFinancingRequest, EBBankFinancingResponse, BankFinancingRequest> {

    /**
     * If the answer's infos list is null or empty, FinancingMethods reports the request's own
     * instructions instead.
     */
    EBBankFinancingResponse redeemFinancing(BankFinancingRequest request);
}
