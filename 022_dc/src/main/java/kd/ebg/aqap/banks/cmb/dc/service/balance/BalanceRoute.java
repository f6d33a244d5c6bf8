package kd.ebg.aqap.banks.cmb.dc.service.balance;

import kd.bos.util.StringUtils;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

/**
 * Routes a balance query: an account with a cash-pool agreement (cmb_dc_CRSCOD) to the cash-pool
 * balance services, any other account to the account balance services (the balance classes have
 * no match of their own).
 */
public class BalanceRoute extends AbstractBalanceImpl implements IBalance, IHisBalance {

    private static boolean cashPool(BankBalanceRequest request) {
        return !StringUtils.isEmpty(BankBusinessConfig.getCRSCOD(request.getAcnt().getAccNo()));
    }

    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        return cashPool(request) ? new CashPoolTodayBalanceImpl().balance(request) : new TodayBalanceImpl().balance(request);
    }

    @Override
    public EBBankBalanceResponse hisBalance(BankBalanceRequest request) {
        return cashPool(request) ? new CashPoolHisBalanceImpl().hisBalance(request) : new HisBalanceImpl().hisBalance(request);
    }

    @Override
    public String pack(BankBalanceRequest request) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String response) {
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
}
