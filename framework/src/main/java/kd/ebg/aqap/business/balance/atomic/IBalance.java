/*
 * Contract for a bank's today-balance service; BalanceMethod calls balance with a request that
 * carries exactly one account.
 */
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Today's balance of one account.
 */
public interface IBalance extends IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {

    EBBankBalanceResponse balance(BankBalanceRequest request);
}
