/*
 * Runs the balance method end to end against the ZsbFrontStandIn test front. Before all tests it
 * starts the front and saves the bank login, the GBK charset property and two accounts once; after
 * them it stops the front. The tests check today's balance, a history balance for one past day,
 * and that an account the front does not know brings the front's NO_ACCOUNT text into the thrown
 * exception.
 */
package kd.ebg.aqap.banks.zsb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import stubs.banks.zsb.ZsbFrontStandIn;

class ZsbDcTest {

    static final String CUSTOM = "bank5-zsb";
    static final String ACC = "3310010010120100012345";
    static ZsbFrontStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // The front is started with port 0, and the login below uses bank.port(), not a fixed
        // number.
        bank = (ZsbFrontStandIn) new ZsbFrontStandIn().start(0);
        EBTestSupport.saveBankLogin("zsb-test", CUSTOM, "ZSB_DC", bank.port(), "TCP");
        EBTestSupport.saveBankProperty("zsb-test", "charset", "GBK", null);
        EBTestSupport.saveAccount(ACC, "浙商测试", "CNY", CUSTOM, "ZSB_DC", "zsb-test");
        EBTestSupport.saveAccount("ZSB-NOT-OPEN", "未开户", "CNY", CUSTOM, "ZSB_DC", "zsb-test");
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    /**
     * Null dates ask for today's balance, as in todayBalance and bankRefusesUnknownAccount; equal
     * start and end dates ask for that one past day.
     */
    static List<BalanceInfo> balance(String accNo, LocalDate start, LocalDate end) {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header(CUSTOM, "balance", accNo));
        request.getBody().setStartDate(start);
        request.getBody().setEndDate(end);
        return EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
    }

    static BankHeader header(String custom, String bizType, String accNo) {
        return EBTestSupport.header(custom, bizType, null, accNo, "CNY");
    }

    @Test
    void todayBalance() {
        List<BalanceInfo> balances = balance(ACC, null, null);
        assertEquals(1, balances.size());
        assertEquals(ZsbFrontStandIn.balanceOf(ACC, LocalDate.now()), balances.get(0).getCurrentBalance());
        // Current minus available must be exactly 80. compareTo is used so that a scale
        // difference, such as 80 against 80.00, still passes.
        assertEquals(0, balances.get(0).getCurrentBalance().subtract(balances.get(0).getAvailableBalance()).compareTo(new java.math.BigDecimal("80")));
    }

    @Test
    void historyBalance() {
        LocalDate day = LocalDate.now().minusDays(3);
        List<BalanceInfo> balances = balance(ACC, day, day);
        assertEquals(1, balances.size());
        assertEquals(ZsbFrontStandIn.balanceOf(ACC, day), balances.get(0).getCurrentBalance());
        // The returned balance time must fall on the day asked for, three days back.
        assertEquals(day, balances.get(0).getBalanceDateTime().toLocalDate());
    }

    @Test
    void bankRefusesUnknownAccount() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> balance("ZSB-NOT-OPEN", null, null));
        // The message is also the assertion's failure text, so a mismatch shows what was thrown;
        // String.valueOf keeps a null message from failing the call.
        assertTrue(String.valueOf(e.getMessage()).contains(ZsbFrontStandIn.NO_ACCOUNT), e.getMessage());
    }
}
