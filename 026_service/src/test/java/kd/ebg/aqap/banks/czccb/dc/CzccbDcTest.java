/*
 * Runs the CZCCB_DC history detail query against a bank server the test starts on its own port and
 * stops after all tests. Two logins are registered: one with the agreed signing key for ACC, and
 * one for a second account with a different key. Tests check paging totals, the values of the
 * first rows, and the bank's refusal of a wrong signature. USER_ID is never saved, so Packer
 * writes an empty user id into every header.
 */
package kd.ebg.aqap.banks.czccb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.czccb.CzccbFrontStandIn;

class CzccbDcTest {

    static final String ACC = "15601012010090001";
    static CzccbFrontStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new CzccbFrontStandIn();
        bank.start(0);
        // The good login uses the key the server also holds, so its signatures verify.
        login("b4czccb", ACC, CzccbFrontStandIn.SIGN_KEY);
        // Same setup but a different key, which makes SignService produce a signature the server
        // rejects.
        login("b4czccbbad", "15601012010099999", "not-the-agreed-key");
    }

    static void login(String id, String acc, String key) {
        EBTestSupport.saveBankLogin(id, "bank4", "CZCCB_DC", bank.port(), "TCP");
        EBTestSupport.saveAccount(acc, "稠州测试公司", "CNY", "bank4", "CZCCB_DC", id);
        // SignService reads this property on each request, so the key is tied to the login and not
        // to the test.
        EBTestSupport.saveBankProperty(id, CzccbDcMetaDataImpl.SIGN_KEY, key, null);
        EBTestSupport.saveBankProperty(id, CzccbDcMetaDataImpl.CUST_NO, "CZ0001", null);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static List<DetailInfo> detail(String acc, LocalDate from, LocalDate to) {
        DetailRequest req = new DetailRequest();
        req.setHeader(BankServices.bankHeader(EBTestSupport.header("bank4", "detail", null, acc, "CNY"), null, null));
        req.getBody().setStartDate(from);
        req.getBody().setEndDate(to);
        return EBTestSupport.call(new DetailMethod(), req).getBody().getDetails();
    }

    @Test
    void historyDetailReadsEveryPage() {
        LocalDate from = LocalDate.now().minusDays(20);
        // The range ends yesterday, so it is 20 full days: from 20 days back through 1 day back.
        List<DetailInfo> details = detail(ACC, from, LocalDate.now().minusDays(1));
        // three entries a day over 20 days: 60 rows in two pages of 50
        assertEquals(60, details.size());
        DetailInfo first = details.get(0);
        assertEquals(from, first.getTransDate());
        // The first row is the start day's credit of day-of-month × 100 + 1, for example 501.00 on
        // the 5th.
        assertEquals(new BigDecimal(from.getDayOfMonth() * 100 + 1).setScale(2), first.getCreditAmount());
        // The second row of the same day has a zero credit, because the parser turns a missing
        // recAmount into zero.
        assertEquals(0, details.get(1).getCreditAmount().signum());
    }

    @Test
    void recordFiftyOneIsOnItsOwnPage() {
        // 17 days of three entries: 51 rows, the last alone on the page that starts at 51
        assertEquals(51, detail(ACC, LocalDate.now().minusDays(17), LocalDate.now().minusDays(1)).size());
    }

    @Test
    void wrongSigningKeyIsRefusedByTheBank() {
        LocalDate day = LocalDate.now().minusDays(2);
        RuntimeException e = assertThrows(RuntimeException.class, () -> detail("15601012010099999", day, day));
        // Checks the cause as well as the message, since the bank's code may appear in either,
        // depending on where the failure is wrapped.
        assertEquals(true, String.valueOf(e.getMessage()).contains(CzccbFrontStandIn.BAD_SIGN) || String.valueOf(e.getCause()).contains(CzccbFrontStandIn.BAD_SIGN));
    }
}
