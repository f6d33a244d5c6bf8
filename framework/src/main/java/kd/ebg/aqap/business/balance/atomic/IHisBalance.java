package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * The balances of one account on past days.
 */
public interface IHisBalance extends IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {

    EBBankBalanceResponse hisBalance(BankBalanceRequest request);

    /**
     * The earliest day the bank answers for; null when it has no limit.
     */
    LocalDate limitDate();
}
