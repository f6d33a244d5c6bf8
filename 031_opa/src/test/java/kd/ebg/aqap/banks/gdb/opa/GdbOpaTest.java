/*
 * Runs detail and balance queries for GDB_OPA through the framework's methods against a local
 * open-API server. Login b4gdb carries app id GDBAPP0001 for ACC. Login b4gdbx exists for NO_APP,
 * whose queries the bank is expected to refuse in the Header.
 */
package kd.ebg.aqap.banks.gdb.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.gdb.GdbOpenApiStandIn;

class GdbOpaTest {

    static final String ACC = "9550880012345600";
    static final String NO_APP = "9550880012345699";
    static GdbOpenApiStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new GdbOpenApiStandIn();
        bank.start(0);
        EBTestSupport.saveBankLogin("b4gdb", "bank4", "GDB_OPA", bank.port(), "HTTP");
        EBTestSupport.saveAccount(ACC, "广发测试公司", "CNY", "bank4", "GDB_OPA", "b4gdb");
        // This key supplies the appId that Packer puts in every Header.
        EBTestSupport.saveBankProperty("b4gdb", BankBusinessConfig.GDB_APP_ID_KEY, "GDBAPP0001", null);
        EBTestSupport.saveBankLogin("b4gdbx", "bank4", "GDB_OPA", bank.port(), "HTTP");
        EBTestSupport.saveAccount(NO_APP, "广发测试公司", "CNY", "bank4", "GDB_OPA", "b4gdbx");
        EBTestSupport.saveBankProperty("b4gdbx", BankBusinessConfig.GDB_APP_ID_KEY, "", null);
    }

    static <T extends BankRequest> T req(T req, String biz, String acc) {
        // The bank header is derived from a test header with the service name as biz; its other
        // two arguments are left null.
        req.setHeader(BankServices.bankHeader(EBTestSupport.header("bank4", biz, null, acc, "CNY"), null, null));
        return req;
    }

    static List<DetailInfo> detail(String acc, LocalDate from, LocalDate to) {
        DetailRequest r = req(new DetailRequest(), "detail", acc);
        r.getBody().setStartDate(from);
        r.getBody().setEndDate(to);
        return EBTestSupport.call(new DetailMethod(), r).getBody().getDetails();
    }

    @Test
    void detailOfHistoryAndTodayOverPages() {
        // Six days back to today, inclusive, covers 7 days.
        LocalDate from = LocalDate.now().minusDays(6);
        List<DetailInfo> details = detail(ACC, from, LocalDate.now());
        // two entries a day over 7 days: 14 rows, pages of 10 from page 0
        assertEquals(14, details.size());
        // Worked case: if from falls on the 3rd, the first row credits 3 × 10 + 1000 = 1030.00 and
        // the second debits 3 × 10 + 300 = 330.00.
        assertEquals(new BigDecimal(from.getDayOfMonth() * 10 + 1000).setScale(2), details.get(0).getCreditAmount());
        assertEquals(new BigDecimal(from.getDayOfMonth() * 10 + 300).setScale(2), details.get(1).getDebitAmount());
    }

    @Test
    void balanceOfTheAccount() {
        BalanceRequest r = req(new BalanceRequest(), "balance", ACC);
        // 200000 + 45600 = 245600, at scale 2: 245600.00.
        assertEquals(new BigDecimal(200000 + 45600).setScale(2),
                EBTestSupport.call(new BalanceMethod(), r).getBody().getBalances().get(0).getCurrentBalance());
    }

    @Test
    void headerRefusalOfTheBankFailsTheQuery() {
        LocalDate day = LocalDate.now().minusDays(1);
        // Parser.parseHeader builds the error from sysRetCode and sysRetInfo, so the message must
        // contain NO_APP; the message is also shown if the assert fails.
        RuntimeException e = assertThrows(RuntimeException.class, () -> detail(NO_APP, day, day));
        assertEquals(true, String.valueOf(e.getMessage()).contains(GdbOpenApiStandIn.NO_APP), e.getMessage());
    }
}
