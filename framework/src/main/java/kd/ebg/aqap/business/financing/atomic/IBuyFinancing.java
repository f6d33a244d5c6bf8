/*
 * Contract a bank class implements to buy financing products; AbstractFinancingImpl provides no
 * buyFinancing, so a class built on it must add one.
 */
package kd.ebg.aqap.business.financing.atomic;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Buys financing products.
 */
public interface IBuyFinancing extends IBankService<BankFinancingRequest, EBBankFinancingResponse, BankFinancingRequest> {

    EBBankFinancingResponse buyFinancing(BankFinancingRequest request);
}
