/*
 * Produces simulated balances without contacting a bank. doBiz walks every day from the request's
 * start date to its end date inclusive. For each day it emits one BalanceInfo per requested
 * account, with amounts read from QueryUtil.balanceOf. The pack and parse hooks are not called by
 * doBiz.
 */
package kd.ebg.aqap.banks.simulator.balance;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.banks.simulator.utils.Constants;
import kd.ebg.aqap.banks.simulator.utils.QueryUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class SimBalanceImpl extends AbstractBalanceImpl implements IBalance, IHisBalance {

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        List<BalanceInfo> ret = new ArrayList<>(8);
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        // Both ends of the range are inclusive: a start on the 1st, an end on the 3rd and two
        // accounts give 3 × 2 = 6 entries. A start after the end gives an empty response.
        // startDate is a local variable holding an immutable LocalDate, so advancing it leaves the
        // request's dates as they were.
        for (; !startDate.isAfter(endDate); startDate = startDate.plusDays(1)) {
            for (BankAcnt acnt : bankAcntList) {
                BalanceInfo balanceInfo = new BalanceInfo();
                balanceInfo.setBankAcnt(acnt);
                balanceInfo.setBankCurrency(request.getCurrency());
                // balanceOf takes only the account, so every day in the range reports the same
                // figures for that account.
                Constants.Account bal = QueryUtil.balanceOf(acnt);
                balanceInfo.setCurrentBalance(bal.getBalance());
                // Available balance is the balance minus the locked amount: 1000 with 200 locked
                // gives 800.
                balanceInfo.setAvailableBalance(bal.getBalance().subtract(bal.getLockedBalance()));
                // Each entry is stamped at midnight of the day being walked, not at the current
                // time.
                balanceInfo.setBalanceDateTime(startDate.atTime(0, 0, 0));
                ret.add(balanceInfo);
            }
        }
        return new EBBankBalanceResponse(ret);
    }


    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String data) {
        return null;
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean async() {
        return false;
    }
}
