package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Today's balances of several accounts in one call.
 */
public interface ITodayBatchBalance extends IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {

    EBBankBalanceResponse batchBalance(BankBalanceRequest request);

    /**
     * How many accounts one call may carry.
     */
    int limit();
}
