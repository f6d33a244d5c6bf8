/*
 * Answers a business system's balance query by splitting the asked days at today: days before
 * today go to the bank's history services, today goes to its today services, and the history
 * entries come first in the answer. For each half, query picks a service class per account through
 * BankServices.choose, groups accounts by class in first-seen order, cuts each group into calls
 * and sends each call to a fresh instance. The single and batch helpers cast to the matching
 * interface, and single history calls are clipped to the service's limitDate. A null response or
 * null list adds nothing.
 */
package kd.ebg.aqap.business.balance.method;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
 * service (or a batch one), no earlier than the day the service names as its limit; each account
 * from a class whose match accepts it.
 */
public class BalanceMethod extends EBServiceMethod<BalanceRequest, BalanceResponse> {

    /**
     * Resource bundle name passed to ResManager.loadKDString for the error text.
     */
    private static final String RES = "ebg-aqap-framework";

    @Override
    public BalanceResponse executeClientRequest(BalanceRequest request, EBContext context) {
        // A missing body acts as an empty one: no extra account numbers, and both dates fall back
        // to today.
        BalanceRequest.Body body = request.getBody() == null ? new BalanceRequest.Body() : request.getBody();
        List<BankAcnt> accounts = BusinessMethods.accounts(request.getHeader(), body.getAccNos(), context);
        // Read once, so the history and today halves split the range at the same day even if the
        // clock passes midnight meanwhile.
        LocalDate today = LocalDate.now();
        LocalDate start = body.getStartDate() == null ? today : body.getStartDate();
        LocalDate end = body.getEndDate() == null ? today : body.getEndDate();
        // Rejected before any bank lookup; equal dates are allowed.
        if (start.isAfter(end)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("开始日期晚于结束日期。", "BalanceMethod_0", RES));
        }
        BankVersion bank = BankServices.bank(context);
        List<BalanceInfo> balances = new ArrayList<>(16);
        // Example with today the 10th: start 5th, end 12th gives hisEnd 9th, so history covers the
        // 5th to 9th and today is added; the 11th and 12th are not asked. Start 5th, end 8th gives
        // hisEnd 8th and no today part. Start 11th, end 12th asks nothing and returns an empty
        // list.
        LocalDate hisEnd = end.isBefore(today) ? end : today.minusDays(1);
        if (!start.isAfter(hisEnd)) {
            balances.addAll(history(bank, request, accounts, start, hisEnd));
        }
        if (!end.isBefore(today) && !start.isAfter(today)) {
            balances.addAll(today(bank, request, accounts, today));
        }
        BalanceResponse response = new BalanceResponse();
        response.getBody().setBalances(balances);
        return response;
    }

    private List<BalanceInfo> today(BankVersion bank, BalanceRequest request, List<BankAcnt> accounts, LocalDate today) {
        // ITodayBatchBalance classes are listed ahead of IBatchBalance classes, so the former are
        // offered to choose first.
        List<Object> batch = new ArrayList<>(BankServices.instances(bank, ITodayBatchBalance.class));
        batch.addAll(BankServices.instances(bank, IBatchBalance.class));
        return query(bank, request, accounts, today, today, batch, BankServices.instances(bank, IBalance.class), false);
    }

    private List<BalanceInfo> history(BankVersion bank, BalanceRequest request, List<BankAcnt> accounts, LocalDate start,
                                      LocalDate end) {
        // History has only one batch kind; IBatchBalance classes are never used for past days.
        List<Object> batch = new ArrayList<>(BankServices.instances(bank, IHisBatchBalance.class));
        return query(bank, request, accounts, start, end, batch, BankServices.instances(bank, IHisBalance.class), true);
    }

    /**
     * Each account goes to the first class whose match accepts it (the batch classes first when
     * several accounts are asked or the bank has no single-account class); the accounts of a batch
     * class go in calls of its limit, the others one by one, each call to a fresh instance so that
     * a paged service starts anew.
     */
    private List<BalanceInfo> query(BankVersion bank, BalanceRequest request, List<BankAcnt> accounts, LocalDate start,
                                    LocalDate end, List<Object> batch, List<?> single, boolean history) {
        List<Object> services = new ArrayList<>(batch);
        // Single-account classes go after the batch ones when several accounts are asked or no
        // single class exists (an empty list then inserts nothing), else at index 0 so they are
        // tried first. Example: two accounts with batch class B and single class S gives [B, S];
        // one account gives [S, B].
        services.addAll(accounts.size() > 1 || single.isEmpty() ? services.size() : 0, single);
        Map<Object, List<BankAcnt>> groups = new LinkedHashMap<>(4);
        for (BankAcnt acnt : accounts) {
            // Each account is matched on its own one-account request, so accounts of one query can
            // land on different classes.
            Object service = BankServices.choose(services, bankRequest(request, Collections.singletonList(acnt), start, end), false);
            if (service == null) {
                // Names IHisBalance or IBalance even when batch classes were also offered and none
                // of them matched.
                throw BankServices.notImplemented(bank, history ? IHisBalance.class : IBalance.class);
            }
            // Keyed by the chosen instance; the LinkedHashMap keeps the order in which classes
            // were first picked, which fixes the order of the results.
            groups.computeIfAbsent(service, k -> new ArrayList<>()).add(acnt);
        }
        List<BalanceInfo> result = new ArrayList<>(accounts.size());
        for (Map.Entry<Object, List<BankAcnt>> group : groups.entrySet()) {
            Object service = group.getKey();
            // Membership in the single list decides both the chunk size and which helper makes the
            // call.
            boolean one = single.contains(service);
            // The batch limit is read from the instance choose returned, not from the fresh
            // instance that makes the call.
            for (List<BankAcnt> part : BusinessMethods.split(group.getValue(), one ? 1 : limit(service, history))) {
                BankBalanceRequest bankRequest = bankRequest(request, part, start, end);
                Object call = BankServices.newInstance(service.getClass());
                // A null response, such as a history call skipped by limitDate, adds nothing
                // instead of failing.
                result.addAll(balances(one ? single(call, bankRequest, history) : batch(call, bankRequest, history)));
            }
        }
        return result;
    }

    private static EBBankBalanceResponse single(Object service, BankBalanceRequest bankRequest, boolean history) {
        if (!history) {
            return ((IBalance) service).balance(bankRequest);
        }
        LocalDate limit = ((IHisBalance) service).limitDate();
        // Example with limit the 3rd: a request for the 1st to 5th becomes the 3rd to 5th; the 1st
        // to 2nd returns null with no bank call; a null limit or one on or before the start leaves
        // the request as it is.
        if (limit != null && bankRequest.getStartDate().isBefore(limit)) {
            if (limit.isAfter(bankRequest.getEndDate())) {
                return null;
            }
            // Changing the request in place is harmless because bankRequest builds a new one for
            // every chunk.
            bankRequest.setStartDate(limit);
        }
        return ((IHisBalance) service).hisBalance(bankRequest);
    }

    private static EBBankBalanceResponse batch(Object service, BankBalanceRequest bankRequest, boolean history) {
        if (history) {
            return ((IHisBatchBalance) service).batchBalance(bankRequest);
        }
        // A class implementing both today batch interfaces is called through ITodayBatchBalance.
        return service instanceof ITodayBatchBalance ? ((ITodayBatchBalance) service).batchBalance(bankRequest)
                : ((IBatchBalance) service).batchBalance(bankRequest);
    }

    private static int limit(Object service, boolean history) {
        if (history) {
            return ((IHisBatchBalance) service).limit();
        }
        // Picks the interface the same way batch does, so the limit comes from the interface that
        // will be called.
        return service instanceof ITodayBatchBalance ? ((ITodayBatchBalance) service).limit() : ((IBatchBalance) service).limit();
    }

    private static BankBalanceRequest bankRequest(BalanceRequest request, List<BankAcnt> accounts, LocalDate start,
                                                  LocalDate end) {
        BankBalanceRequest bankRequest = new BankBalanceRequest();
        // The first account fixes the header and currency for the whole chunk, so every account of
        // a batch call is sent under that account's currency.
        String currency = BusinessMethods.currency(request.getHeader(), accounts.get(0));
        bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), accounts.get(0), currency));
        // Copied, so the request does not share the chunk list passed in.
        bankRequest.setBankAcntList(new ArrayList<>(accounts));
        bankRequest.setCurrency(currency);
        bankRequest.setStartDate(start);
        bankRequest.setEndDate(end);
        // A request without a header sends null extData.
        bankRequest.setExtData(request.getHeader() == null ? null : request.getHeader().getExtData());
        return bankRequest;
    }

    private static List<BalanceInfo> balances(EBBankBalanceResponse response) {
        // Turns both a null response and a null list into an empty, immutable list.
        return response == null || response.getBalances() == null ? Collections.emptyList() : response.getBalances();
    }
}
