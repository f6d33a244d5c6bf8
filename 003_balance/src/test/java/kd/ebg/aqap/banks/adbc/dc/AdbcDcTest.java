/*
 * Runs the ADBC_DC history balance end to end. setUp starts the bank front, saves a TCP login
 * pointing at its port, and adds two CNY accounts under that login. Each test sends a
 * BalanceRequest through BalanceMethod and compares the returned BalanceInfo list with the
 * Ledger's figures or with the front's refusal text.
 */
package kd.ebg.aqap.banks.adbc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.adbc.AdbcFrontStandIn;
import stubs.banks.bcs.Ledger;

/** ADBC_DC history balance (eb.qry.039.1, one day a page) against the ADBC front stand-in. */
class AdbcDcTest {

    static final String CUSTOM = "bank1-003";
    static final String LOGIN = "9003";
    static final String ACC = "20300000000300001";
    static final String ACC2 = "20300000000300002";
    static final AdbcFrontStandIn BANK = new AdbcFrontStandIn();

    @BeforeAll
    static void setUp() throws Exception {
        // Port 0 is passed to start, and the login is then saved with whatever port() reports.
        BANK.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "ADBC_DC", BANK.port(), "TCP");
        EBTestSupport.saveAccount(ACC, "农发测试企业", "CNY", CUSTOM, "ADBC_DC", LOGIN);
        EBTestSupport.saveAccount(ACC2, "农发测试企业", "CNY", CUSTOM, "ADBC_DC", LOGIN);
    }

    static List<BalanceInfo> balances(LocalDate from, LocalDate to, String... accNos) {
        BalanceRequest request = new BalanceRequest();
        // The header always names ACC; the accounts actually queried come from the body's accNos.
        request.setHeader(EBTestSupport.header(CUSTOM, "balance", "balance", ACC, "CNY"));
        request.getBody().setAccNos(Arrays.asList(accNos));
        request.getBody().setStartDate(from);
        request.getBody().setEndDate(to);
        return EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
    }

    @Test
    void historyBalanceOnePageADay() {
        LocalDate from = LocalDate.now().minusDays(3);
        // each account's paging starts anew: every account gets every day
        List<BalanceInfo> list = balances(from, LocalDate.now().minusDays(1), ACC, ACC2);
        // Three days (now-3 to now-1) for each of two accounts gives six entries, ordered by
        // account and then by day. For example, index 4 is ACC2 on from+1, since 4 >= 3 and 4 % 3
        // = 1.
        assertEquals(6, list.size());
        for (int i = 0; i < 6; i++) {
            String acc = i < 3 ? ACC : ACC2;
            assertNull(list.get(i).getError());
            assertEquals(0, new Ledger().balanceAt(acc, from.plusDays(i % 3)).compareTo(list.get(i).getCurrentBalance()));
            assertEquals(from.plusDays(i % 3), list.get(i).getBalanceDateTime().toLocalDate());
        }
    }

    @Test
    void bankRefusalIsRecordedOnTheDay() {
        // The front refuses the day before Ledger.EPOCH. The refusal text lands in that day's
        // BalanceInfo error instead of failing the whole call.
        LocalDate day = Ledger.EPOCH.minusDays(1);
        BalanceInfo info = balances(day, day).get(0);
        assertTrue(info.getError().contains(AdbcFrontStandIn.NOT_OPEN));
    }
}
