/*
 * Runs the real balance and detail methods end to end against LzccbFrontStandIn, which listens on
 * a port and writes answer files into a temporary folder. start registers a login for that port,
 * the GBK charset, a filePath pointing at the same folder and two accounts under one customer.
 * Every test therefore reaches the front through the framework's normal path.
 */
package kd.ebg.aqap.banks.lzccb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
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
import org.junit.jupiter.api.io.TempDir;

import stubs.banks.lzccb.LzccbFrontStandIn;

class LzccbDcTest {

    static final String CUSTOM = "bank5-lzccb";
    static final String ACC = "101012000123456";
    @TempDir
    static Path files;
    static LzccbFrontStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // The port the front actually listens on is read back with port() and used for the login
        // record.
        bank = (LzccbFrontStandIn) new LzccbFrontStandIn(files).start(0);
        EBTestSupport.saveBankLogin("lzccb-test", CUSTOM, "LZCCB_DC", bank.port(), "TCP");
        EBTestSupport.saveBankProperty("lzccb-test", "charset", "GBK", null);
        EBTestSupport.saveBankProperty("lzccb-test", "filePath", files.toString(), null);
        EBTestSupport.saveAccount(ACC, "兰州测试", "CNY", CUSTOM, "LZCCB_DC", "lzccb-test");
        // The front refuses this account, which bankRefusesUnknownAccount relies on.
        EBTestSupport.saveAccount("LZ-NOT-OPEN", "未开户", "CNY", CUSTOM, "LZCCB_DC", "lzccb-test");
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType, String accNo) {
        return EBTestSupport.header(CUSTOM, bizType, null, accNo, "CNY");
    }

    static List<DetailInfo> detail(LocalDate start, LocalDate end) {
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail", ACC));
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
        assertEquals(1, balances.size());
        assertEquals(LzccbFrontStandIn.balanceOf(ACC), balances.get(0).getCurrentBalance());
        assertEquals(ACC, balances.get(0).getBankAcnt().getAccNo());
    }

    @Test
    void todayDetail() {
        // Null dates make this a request for the current day, which is why the first record must
        // carry today's date.
        List<DetailInfo> details = detail(null, null);
        assertEquals(2, details.size());
        assertEquals(LocalDate.now(), details.get(0).getTransDate());
        assertEquals(0, details.get(1).getCreditAmount().signum());
    }

    @Test
    void historyDetailInlineAndFromFile() {
        LocalDate day = LocalDate.now().minusDays(2);
        List<DetailInfo> inline = detail(day, day);
        assertEquals(2, inline.size());
        // setScale(2) matters because BigDecimal.equals compares scale too. On the 15th the
        // expected amount is 751.00, and a plain 751 would not equal it.
        assertEquals(new BigDecimal(day.getDayOfMonth() * 50 + 1).setScale(2), inline.get(0).getCreditAmount());
        // the postscript wins over the summary; an empty postscript leaves the summary
        assertEquals("货款", inline.get(0).getExplanation());
        assertTrue(inline.get(1).getExplanation().endsWith("@KD付款"));
        // more than FILE_ABOVE records come in a file of the front's folder
        List<DetailInfo> fromFile = detail(day.minusDays(14), day);
        // The range covers 15 days inclusive; at two records a day, as in the one-day query, that
        // gives 30.
        assertEquals(30, fromFile.size());
        assertTrue(fromFile.size() > LzccbFrontStandIn.FILE_ABOVE);
        assertEquals(day.minusDays(14), fromFile.get(0).getTransDate());
    }

    @Test
    void bankRefusesUnknownAccount() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> balance("LZ-NOT-OPEN"));
        // The front's refusal code 2003 must appear in the exception text. String.valueOf keeps a
        // null message from failing with a NullPointerException instead of the assertion.
        assertTrue(String.valueOf(e.getMessage()).contains("2003"), e.getMessage());
    }
}
