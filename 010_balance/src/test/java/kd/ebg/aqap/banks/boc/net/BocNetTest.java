/*
 * Runs the BOC_NET balance jobs end to end against a local BOC front-machine server. start saves
 * three bank logins with their accounts and properties. Each test asks BalanceMethod through
 * EBTestSupport.call, then checks how many balances come back and for which dates or accounts. The
 * logins differ: LOGIN signs on with a password and also holds the fixed account, NO_PWD_LOGIN has
 * no password, and BATCH_LOGIN turns batch balance queries on.
 */
package kd.ebg.aqap.banks.boc.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.boc.BocB2eStandIn;

/**
 * BOC_NET balances behind the licence against the BOC front machine stand-in (sign-on, token).
 * Accounts asked together each go to the class whose match accepts them.
 */
class BocNetTest {

    static final String CUSTOM = "t-bocnet";
    static final String LOGIN = "t-bocnet-login";
    static final String NO_PWD_LOGIN = "t-bocnet-nopwd";
    static final String ACC = "8206999900001";
    static final String ACC2 = "8206999900002";
    static final String BATCH_LOGIN = "t-bocnet-batch";
    static final String[] BATCH = {"8206999900003", "8206999900004"};
    static final String FIXED = "8206999900005";
    static BocB2eStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new BocB2eStandIn();
        bank.start(0);
        // Each login points at the port the server reports, over HTTP.
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "BOC_NET", bank.port(), "HTTP");
        EBTestSupport.saveBankLogin(NO_PWD_LOGIN, CUSTOM, "BOC_NET", bank.port(), "HTTP");
        EBTestSupport.saveAccount(ACC, "BOC Test Co.", "CNY", CUSTOM, "BOC_NET", LOGIN);
        EBTestSupport.saveAccount(ACC2, "BOC Test Co.", "CNY", CUSTOM, "BOC_NET", NO_PWD_LOGIN);
        EBTestSupport.saveBankLogin(BATCH_LOGIN, CUSTOM, "BOC_NET", bank.port(), "HTTP");
        for (String acc : BATCH) {
            EBTestSupport.saveAccount(acc, "BOC Test Co.", "CNY", CUSTOM, "BOC_NET", BATCH_LOGIN);
        }
        // Batch balance query is switched on only for BATCH_LOGIN, which gets its own password so
        // that it can sign on.
        EBTestSupport.saveBankProperty(BATCH_LOGIN, "BOC_NET_isBatchBalanceQuery", "true", null);
        EBTestSupport.saveBankProperty(BATCH_LOGIN, "oprpwd", "secret", null);
        EBTestSupport.saveAccount(FIXED, "BOC Test Co.", "CNY", CUSTOM, "BOC_NET", LOGIN);
        // The account-type property is tied to the FIXED account alone (the last argument), so ACC
        // on the same login stays ordinary.
        EBTestSupport.saveBankProperty(LOGIN, "bank_accType", "fixed", FIXED);
        for (String login : new String[]{LOGIN, NO_PWD_LOGIN, BATCH_LOGIN}) {
            // custid is set per login, e.g. "Ct-bocnet-login" for LOGIN, and all three logins
            // share one operator.
            EBTestSupport.saveBankProperty(login, "custid", "C" + login, null);
            EBTestSupport.saveBankProperty(login, "cusopr", "OP1", null);
        }
        // NO_PWD_LOGIN gets no password, which signOnRefusedWithoutPassword relies on.
        EBTestSupport.saveBankProperty(LOGIN, "oprpwd", "secret", null);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    /**
     * Null dates ask for today's balance, and any extra account numbers go into the body next to
     * the header's account.
     */
    static List<BalanceInfo> balance(String accNo, LocalDate start, LocalDate end, String... more) {
        BankHeader h = new BankHeader();
        h.setCustomId(CUSTOM);
        h.setBizType("balance");
        h.setAccNo(accNo);
        h.setCurrency("CNY");
        h.setRequestTime(System.currentTimeMillis());
        BalanceRequest request = new BalanceRequest();
        request.setHeader(h);
        BalanceRequest.Body body = new BalanceRequest.Body();
        body.setStartDate(start);
        body.setEndDate(end);
        body.getAccNos().addAll(List.of(more));
        request.setBody(body);
        return EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
    }

    @Test
    void todayBalanceWithLastDay() {
        List<BalanceInfo> balances = balance(ACC, null, null);
        assertEquals(1, balances.size());
        assertNotNull(balances.get(0).getLastDayAvlBalance());
    }

    @Test
    void historyBalanceOneADay() {
        LocalDate end = LocalDate.now().minusDays(1);
        // Two past days for one account give one balance per day, and the second one carries the
        // end date.
        List<BalanceInfo> balances = balance(ACC, end.minusDays(1), end);
        assertEquals(2, balances.size());
        assertEquals(end, balances.get(1).getBalanceDateTime().toLocalDate());
    }

    @Test
    void batchTodayAndHistory() {
        LocalDate today = LocalDate.now();
        // Two accounts over yesterday and today give 2 × 2 = 4 balances, two of them dated today.
        List<BalanceInfo> balances = balance(BATCH[0], today.minusDays(1), today, BATCH[1]);
        assertEquals(4, balances.size());
        assertEquals(2, balances.stream().filter(b -> b.getBalanceDateTime().toLocalDate().equals(today)).count());
    }

    @Test
    void fixedAccountBalance() {
        List<BalanceInfo> balances = balance(FIXED, null, null);
        assertEquals(1, balances.size());
        assertEquals(FIXED, balances.get(0).getBankAcnt().getAccNo());
    }

    @Test
    void signOnRefusedWithoutPassword() {
        // Without a password the sign-on is refused and the call throws.
        assertThrows(RuntimeException.class, () -> balance(ACC2, null, null));
    }

    @Test
    void fixedAccountWithOrdinaryOneGetsFixedBalanceWhileBatchIsOff() {
        // LOGIN has no batch setting, so when ACC and FIXED are asked together each goes to the
        // class whose match accepts it, and FIXED's balance must equal the one from asking for it
        // alone.
        BalanceInfo fixed = balance(ACC, null, null, FIXED).stream()
                .filter(b -> FIXED.equals(b.getBankAcnt().getAccNo())).findFirst().orElseThrow();
        assertEquals(balance(FIXED, null, null).get(0).getCurrentBalance(), fixed.getCurrentBalance());
    }
}
