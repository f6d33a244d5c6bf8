/*
 * Answers balance requests from balances already stored in the database, without sending any
 * message to the bank. For that reason pack, parse and the code getters return null. doBiz walks
 * each requested account over each day from start to end inclusive, looks up a stored balance for
 * every account and day, and skips days with nothing stored. It throws only when no day of any
 * account yields a balance.
 */
package kd.ebg.aqap.banks.citi.dc.services.balance;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.repository.OverseaBalanceRepository;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Today's and past balances of CITI accounts. The bank sends no answer to a query: its balances
 * arrive in MT940 and MT942 files, which the oversea job stores, and are read from there. Today's
 * is the latest stored balance of today; a past day's is the one stored for that day.
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance, IHisBalance {

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        // The repository is looked up from the Spring context on each call.
        OverseaBalanceRepository repository = SpringContextUtil.getBean(OverseaBalanceRepository.class);
        EBContext context = EBContext.getContext();
        LocalDate today = LocalDate.now();
        // A missing start or end date means today, so a request without dates asks for today's
        // balance only.
        LocalDate start = request.getStartDate() == null ? today : request.getStartDate();
        LocalDate end = request.getEndDate() == null ? today : request.getEndDate();
        List<BalanceInfo> list = new ArrayList<>(8);
        for (BankAcnt acnt : request.getBankAcntList()) {
            // The range is inclusive. If start is after end, the loop never runs and the method
            // throws below.
            for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
                OverseaBalance balance;
                if (day.equals(today)) {
                    balance = repository.getLastestBalance(acnt.getAccNo(), context.getCustomID(), context.getBankVersionID(),
                            request.getCurrency());
                    // The latest stored balance counts for today only when it is dated today.
                    // Example: if the latest is dated the previous day, balance becomes null and
                    // today gets no entry.
                    balance = balance != null && balance.getBalanceDate().toLocalDate().equals(today) ? balance : null;
                } else {
                    balance = repository.getBalanceByDate(acnt.getAccNo(), context.getCustomID(), context.getBankVersionID(),
                            request.getCurrency(), day);
                }
                if (balance != null) {
                    BalanceInfo info = new BalanceInfo();
                    info.setBankAcnt(acnt);
                    info.setBankCurrency(request.getCurrency());
                    info.setCurrentBalance(balance.getCurrentBalance());
                    // A stored balance without an available amount reports its current balance as
                    // available.
                    info.setAvailableBalance(balance.getAvailableBalance() == null ? balance.getCurrentBalance()
                            : balance.getAvailableBalance());
                    info.setLastDayAvlBalance(balance.getLastDayBalance());
                    info.setBalanceDateTime(balance.getBalanceDate());
                    list.add(info);
                }
            }
        }
        // One balance from any account is enough to avoid this. Example: two accounts, one with a
        // stored balance and one without, give one entry and no error.
        if (list.isEmpty()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "银行的MT940/MT942文件中没有%1$s至%2$s的余额。", "BalanceImpl_0", "ebg-aqap-banks-citi-dc"), start, end));
        }
        return new EBBankBalanceResponse(list);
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
        return ResManager.loadKDString("余额（取自银行的MT940/MT942文件）", "BalanceImpl_1", "ebg-aqap-banks-citi-dc");
    }

    @Override
    public boolean async() {
        return false;
    }
}
