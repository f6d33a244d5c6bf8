/*
 * Exercises the SPDB_OPA balance and detail methods end to end against a local SpdbOpaStandIn
 * server. start registers a bank login, its properties and two accounts pointing at that server
 * before any test runs, and stop shuts it down after all of them. The helpers header, detail and
 * balance build framework requests and run them through EBTestSupport.call. Each test then checks
 * the returned lists against values the server is expected to produce.
 */
package kd.ebg.aqap.banks.spdb.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.spdb.SpdbOpaStandIn;

class SpdbOpaTest {

    static final String CUSTOM = "bank5-spdb";
    static final String ACC = "95200078801000123";
    /**
     * Shared by every test; assigned once in start and stopped in stop.
     */
    static SpdbOpaStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // Started on port 0; the login and the port properties below all read bank.port(), so they
        // follow whatever port the server reports.
        bank = (SpdbOpaStandIn) new SpdbOpaStandIn().start(0);
        EBTestSupport.saveBankLogin("spdb-test", CUSTOM, "SPDB_OPA", bank.port(), "HTTP");
        // the registration's default ports are the bank's; the stand-in signs and exchanges on one port
        for (String[] p : new String[][]{{"charset", "GBK"}, {"exchangePort", String.valueOf(bank.port())},
                {"signPort", String.valueOf(bank.port())}, {"unfSocCrdtNo", "91310000MA1FL00001"}, {"masterID", "2000123456"}}) {
            EBTestSupport.saveBankProperty("spdb-test", p[0], p[1], null);
        }
        EBTestSupport.saveAccount(ACC, "浦发测试", "CNY", CUSTOM, "SPDB_OPA", "spdb-test");
        // Registered like ACC, so the failure asserted in bankRefusesUnknownAccount comes from the
        // bank's answer and carries its NO_ACCOUNT text.
        EBTestSupport.saveAccount("SPDB-NOT-OPEN", "未开户", "CNY", CUSTOM, "SPDB_OPA", "spdb-test");
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType, String accNo) {
        // The third argument is left null and the currency is fixed to CNY.
        return EBTestSupport.header(CUSTOM, bizType, null, accNo, "CNY");
    }

    static List<DetailInfo> detail(LocalDate start, LocalDate end) {
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail", ACC));
        // Null start and end dates are passed through unchanged; todayDetail relies on that to ask
        // for today's records.
        request.getBody().setStartDate(start);
        request.getBody().setEndDate(end);
        return EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
    }

    static List<BalanceInfo> balance(String accNo) {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance", accNo));
        return EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
    }

    @Test
    void todayBalance() {
        List<BalanceInfo> balances = balance(ACC);
        assertEquals(SpdbOpaStandIn.balanceOf(ACC), balances.get(0).getCurrentBalance());
        // The available balance is expected to be 500 below the current balance the server keeps
        // for ACC.
        assertEquals(SpdbOpaStandIn.balanceOf(ACC).subtract(new BigDecimal("500")), balances.get(0).getAvailableBalance());
    }

    @Test
    void historyDetailPagesOf20() {
        // The range runs from ten to two days back, nine days inclusive, so every day lies in the
        // past.
        LocalDate begin = LocalDate.now().minusDays(10);
        List<DetailInfo> details = detail(begin, begin.plusDays(8));
        // three records a day for nine days: pages starting at 1, 21 and the empty answer after the last
        assertEquals(27, details.size());
        assertEquals(begin, details.get(0).getTransDate());
        // The second record's debit is dayOfMonth * 10 + 2 with two decimals; a begin date on the
        // 5th gives 52.00.
        assertEquals(new BigDecimal(begin.getDayOfMonth() * 10 + 2).setScale(2), details.get(1).getDebitAmount());
        assertEquals("货款", details.get(0).getExplanation());
        assertTrue(details.get(26).getReceiptNo() != null);
    }

    @Test
    void todayDetail() {
        List<DetailInfo> details = detail(null, null);
        assertEquals(3, details.size());
        assertEquals(LocalDate.now(), details.get(2).getTransDate());
    }

    @Test
    void bankRefusesUnknownAccount() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> balance("SPDB-NOT-OPEN"));
        assertTrue(String.valueOf(e.getMessage()).contains(SpdbOpaStandIn.NO_ACCOUNT), e.getMessage());
    }
}
