package kd.ebg.aqap.business.balance.method;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IBatchBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.common.BusinessMethods;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Key "balance": the balances of the request's accounts. Today's balance comes from the bank's
 * IBalance service (or a batch service for several accounts), past days' from its IHisBalance
 * service (or a batch one), no earlier than the day the service names as its limit.
 */
public class BalanceMethod extends EBServiceMethod<BalanceRequest, BalanceResponse> {

    private static final String RES = "ebg-aqap-framework";

    @Override
    public BalanceResponse executeClientRequest(BalanceRequest request, EBContext context) {
        BalanceRequest.Body body = request.getBody() == null ? new BalanceRequest.Body() : request.getBody();
        List<BankAcnt> accounts = BusinessMethods.accounts(request.getHeader(), body.getAccNos(), context);
        LocalDate today = LocalDate.now();
        LocalDate start = body.getStartDate() == null ? today : body.getStartDate();
        LocalDate end = body.getEndDate() == null ? today : body.getEndDate();
        if (start.isAfter(end)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("开始日期晚于结束日期。", "BalanceMethod_0", RES));
        }
        BankVersion bank = BankServices.bank(context);
        List<BalanceInfo> balances = new ArrayList<>(16);
        LocalDate hisEnd = end.isBefore(today) ? end : today.minusDays(1);
        if (!start.isAfter(hisEnd)) {
            balances.addAll(history(bank, request, accounts, start, hisEnd));
        }
        if (!end.isBefore(today)) {
            balances.addAll(today(bank, request, accounts, today));
        }
        BalanceResponse response = new BalanceResponse();
        response.getBody().setBalances(balances);
        return response;
    }

    private List<BalanceInfo> today(BankVersion bank, BalanceRequest request, List<BankAcnt> accounts, LocalDate today) {
        List<BalanceInfo> result = new ArrayList<>(accounts.size());
        boolean hasSingle = !BankServices.classes(bank, IBalance.class).isEmpty();
        if (accounts.size() > 1 || !hasSingle) {
            List<ITodayBatchBalance> todayBatch = BankServices.instances(bank, ITodayBatchBalance.class);
            List<IBatchBalance> batch = BankServices.instances(bank, IBatchBalance.class);
            if (!todayBatch.isEmpty() || !batch.isEmpty()) {
                for (List<BankAcnt> part : BusinessMethods.split(accounts, todayBatch.isEmpty() ? batch.get(0).limit() : todayBatch.get(0).limit())) {
                    BankBalanceRequest bankRequest = bankRequest(request, part, today, today);
                    EBBankBalanceResponse response = todayBatch.isEmpty()
                            ? BankServices.pick(bank, IBatchBalance.class, bankRequest).batchBalance(bankRequest)
                            : BankServices.pick(bank, ITodayBatchBalance.class, bankRequest).batchBalance(bankRequest);
                    result.addAll(balances(response));
                }
                return result;
            }
        }
        for (BankAcnt acnt : accounts) {
            BankBalanceRequest bankRequest = bankRequest(request, Collections.singletonList(acnt), today, today);
            result.addAll(balances(BankServices.pick(bank, IBalance.class, bankRequest).balance(bankRequest)));
        }
        return result;
    }

    private List<BalanceInfo> history(BankVersion bank, BalanceRequest request, List<BankAcnt> accounts, LocalDate start,
                                      LocalDate end) {
        List<BalanceInfo> result = new ArrayList<>(accounts.size());
        List<IHisBatchBalance> batch = BankServices.instances(bank, IHisBatchBalance.class);
        if (!batch.isEmpty() && (accounts.size() > 1 || BankServices.classes(bank, IHisBalance.class).isEmpty())) {
            for (List<BankAcnt> part : BusinessMethods.split(accounts, batch.get(0).limit())) {
                BankBalanceRequest bankRequest = bankRequest(request, part, start, end);
                result.addAll(balances(BankServices.pick(bank, IHisBatchBalance.class, bankRequest).batchBalance(bankRequest)));
            }
            return result;
        }
        for (BankAcnt acnt : accounts) {
            BankBalanceRequest bankRequest = bankRequest(request, Collections.singletonList(acnt), start, end);
            IHisBalance service = BankServices.pick(bank, IHisBalance.class, bankRequest);
            LocalDate limit = service.limitDate();
            if (limit != null && bankRequest.getStartDate().isBefore(limit)) {
                if (limit.isAfter(end)) {
                    continue;
                }
                bankRequest.setStartDate(limit);
            }
            result.addAll(balances(service.hisBalance(bankRequest)));
        }
        return result;
    }

    private static BankBalanceRequest bankRequest(BalanceRequest request, List<BankAcnt> accounts, LocalDate start,
                                                  LocalDate end) {
        BankBalanceRequest bankRequest = new BankBalanceRequest();
        String currency = BusinessMethods.currency(request.getHeader(), accounts.get(0));
        bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), accounts.get(0), currency));
        bankRequest.setBankAcntList(new ArrayList<>(accounts));
        bankRequest.setCurrency(currency);
        bankRequest.setStartDate(start);
        bankRequest.setEndDate(end);
        bankRequest.setExtData(request.getHeader() == null ? null : request.getHeader().getExtData());
        return bankRequest;
    }

    private static List<BalanceInfo> balances(EBBankBalanceResponse response) {
        return response == null || response.getBalances() == null ? Collections.emptyList() : response.getBalances();
    }
}
