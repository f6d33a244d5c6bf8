package kd.ebg.aqap.business.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;

/**
 * What the business methods share: the accounts a request names.
 */
public final class BusinessMethods {

    private static final String RES = "ebg-aqap-framework";

    private BusinessMethods() {
    }

    /**
     * The header's account (the context's, which the service entry checked) followed by the other
     * accounts named, each once. Every account must be the customer's and of the same bank
     * version.
     */
    public static List<BankAcnt> accounts(EBHeader header, List<String> more, EBContext context) {
        Map<String, BankAcnt> accounts = new LinkedHashMap<>(4);
        BankAcnt main = context.getBankAcnt();
        if (main == null && header != null && header.getAccNo() != null) {
            main = find(header.getAccNo(), context);
        }
        if (main != null) {
            accounts.put(main.getAccNo(), main);
        }
        if (more != null) {
            for (String accNo : more) {
                if (accNo != null && !accounts.containsKey(accNo)) {
                    accounts.put(accNo, find(accNo, context));
                }
            }
        }
        if (accounts.isEmpty()) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("请求未指定账号。", "BusinessMethods_2", RES));
        }
        return new ArrayList<>(accounts.values());
    }

    private static BankAcnt find(String accNo, EBContext context) {
        BankAcnt acnt = SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(accNo, context.getCustomID());
        if (acnt == null) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("账号[%s]不存在。",
                    "BusinessMethods_0", RES), accNo));
        }
        if (context.getBankVersionID() != null && !context.getBankVersionID().equals(acnt.getBankVersionId())) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString(
                    "账号%1$s不属于银行版本%2$s。", "BusinessMethods_1", RES), accNo, context.getBankVersionID()));
        }
        return acnt;
    }

    /**
     * The request's currency, or else the account's.
     */
    public static String currency(EBHeader header, BankAcnt acnt) {
        if (header != null && header.getCurrency() != null && !header.getCurrency().trim().isEmpty()) {
            return header.getCurrency();
        }
        return acnt == null ? null : acnt.getCurrency();
    }

    /**
     * Splits a list into parts of at most size items (one item each when size is below 2).
     */
    public static <T> List<List<T>> split(List<T> items, int size) {
        int n = Math.max(size, 1);
        List<List<T>> parts = new ArrayList<>(items.size() / n + 1);
        for (int i = 0; i < items.size(); i += n) {
            parts.add(new ArrayList<>(items.subList(i, Math.min(items.size(), i + n))));
        }
        return parts;
    }
}
