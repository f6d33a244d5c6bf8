/*
 * Contract a bank class implements to ask purchase states; AbstractFinancingImpl provides no
 * queryBuyFinancing, so a class built on it must add one.
 */
package kd.ebg.aqap.business.financing.atomic;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Asks the state of financing purchases.
 */
public interface IQueryBuyFinancing extends IBankService<BankFinancingRequest, EBBankFinancingResponse, BankFinancingRequest> {

    EBBankFinancingResponse queryBuyFinancing(BankFinancingRequest request);
}
