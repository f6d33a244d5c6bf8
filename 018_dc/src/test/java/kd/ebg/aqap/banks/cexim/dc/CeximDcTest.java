/*
 * Exercises CEXIM_DC balance, detail, payment and sign-in paths against a CeximDcStandIn server
 * whose expected figures come from Ledger. start launches the server, saves one login with its
 * properties, two accounts on it and a CNY currency row. The helpers wrap each business method
 * with a header for a chosen account. Tests share the server and the saved data, use separate
 * batch IDs, and each queries only payments it made itself. This matters because forget() in one
 * test clears the server's memory for whatever runs afterwards.
 */
package kd.ebg.aqap.banks.cexim.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.cexim.CeximDcStandIn;
import stubs.banks.cexim.Ledger;

/** CEXIM_DC jobs through the business methods behind the licence, against the CEXIM stand-in. */
class CeximDcTest {

    static final String CUSTOM = "bank3-cexim", LOGIN = "T18300", ACC = "1100000100001", PAYER = "1100000100002";
    static CeximDcStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new CeximDcStandIn();
        bank.start(0);
        // auto_login_switch on lets this login sign in; withoutSignInTheBankRefuses saves one with
        // off to see the refusal.
        login(LOGIN, "EB0001", "on");
        EBTestSupport.saveAccount(ACC, "Bank3 Trading", "CNY", CUSTOM, "CEXIM_DC", LOGIN);
        EBTestSupport.saveAccount(PAYER, "Bank3 Trading", "CNY", CUSTOM, "CEXIM_DC", LOGIN);
        // Gives CEXIM_DC a bank code for CNY. todayAndHistoryDetail expects details to come back
        // with currency CNY.
        DynamicObject cny = BusinessDataServiceHelper.newDynamicObject("ebg_bank_currency");
        cny.set("bankversionid", "CEXIM_DC");
        cny.set("currency", "CNY");
        cny.set("bankcurrency", "156");
        SaveServiceHelper.save(new DynamicObject[]{cny});
    }

    static void login(String id, String custId, String autoLogin) {
        EBTestSupport.saveBankLogin(id, CUSTOM, "CEXIM_DC", bank.port(), "HTTP");
        // Across the logins this class saves, only cust_id and auto_login_switch vary; the other
        // values are shared.
        String[][] props = {{"cust_id", custId}, {"cust_no", "OP001"}, {"cst_id", "CST1"}, {"primar_no", "P1"},
                {"ccsttr_id", "CMN0000000001"}, {"ccsttrndd_id", "ND00000000000000000100001"}, {"auto_login_switch", autoLogin}};
        for (String[] p : props) {
            EBTestSupport.saveBankProperty(id, p[0], p[1], null);
        }
        // The proxy port also points at the same server.
        EBTestSupport.saveBankProperty(id, "frontProxy_Port", String.valueOf(bank.port()), null);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static <T extends kd.ebg.egf.common.framework.bank.info.BankRequest> T header(T req, String biz, String acc) {
        // acc picks the saved account, and with it the login the call runs under; the subtype is
        // pay for every business.
        req.setHeader(BankServices.bankHeader(EBTestSupport.header(CUSTOM, biz, "pay", acc, "CNY"), null, null));
        return req;
    }

    static List<BalanceInfo> balances(LocalDate start, LocalDate end) {
        BalanceRequest req = header(new BalanceRequest(), "balance", ACC);
        req.getBody().setStartDate(start);
        req.getBody().setEndDate(end);
        return EBTestSupport.call(new BalanceMethod(), req).getBody().getBalances();
    }

    static List<DetailInfo> details(LocalDate start, LocalDate end) {
        DetailRequest req = header(new DetailRequest(), "detail", ACC);
        req.getBody().setStartDate(start);
        req.getBody().setEndDate(end);
        return EBTestSupport.call(new DetailMethod(), req).getBody().getDetails();
    }

    /**
     * count is the batch's total, set on every line: 1 in the single-payment tests and 2 on both
     * lines of CX-B1.
     */
    static PaymentInfo payment(String detailSeq, String payee, String payeeName, String amount, int count) {
        PaymentInfo p = new PaymentInfo();
        p.setDetailSeqId(detailSeq);
        p.setAccNo(PAYER);
        p.setAccName("Bank3 Trading");
        p.setIncomeAccNo(payee);
        p.setIncomeAccName(payeeName);
        p.setAmount(new BigDecimal(amount));
        p.setCurrency("CNY");
        p.setSubBizType("pay");
        p.setExplanation("goods");
        p.setTotalCount(count);
        return p;
    }

    static List<PaymentInfo> pay(String batch, PaymentInfo... infos) {
        PayRequest req = header(new PayRequest(), "pay", PAYER);
        req.getBody().setBatchSeqId(batch);
        req.getBody().setPaymentInfos(Arrays.asList(infos));
        return EBTestSupport.call(new PayMethod(), req).getBody().getPaymentInfos();
    }

    static List<PaymentInfo> query(String batch) {
        QueryPayRequest req = header(new QueryPayRequest(), "queryPay", PAYER);
        req.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), req).getBody().getPaymentInfos();
    }

    @Test
    void todayBalance() {
        List<BalanceInfo> b = balances(LocalDate.now(), LocalDate.now());
        assertEquals(1, b.size());
        // compareTo ignores scale, so today's balance equals Ledger.opening even if one side is
        // 100 and the other 100.00.
        assertEquals(0, Ledger.opening(ACC).compareTo(b.get(0).getCurrentBalance()));
    }

    @Test
    void historyBalance() {
        LocalDate day = LocalDate.now().minusDays(3);
        List<BalanceInfo> b = balances(day, day);
        // Three days back, the balance must equal Ledger.closing of that same day.
        assertEquals(0, Ledger.closing(ACC, day).compareTo(b.get(0).getCurrentBalance()));
    }

    @Test
    void todayAndHistoryDetail() {
        LocalDate today = LocalDate.now();
        List<DetailInfo> d = details(today.minusDays(2), today);
        // Today minus 2 through today covers 3 days, and 3 details are expected. The third must
        // have a credit amount of 100 plus today's day of month, e.g. 115 on the 15th.
        assertEquals(3, d.size());
        assertEquals(0, new BigDecimal(100 + today.getDayOfMonth()).compareTo(d.get(2).getCreditAmount()));
        assertEquals("CNY", d.get(2).getCurrency());
    }

    @Test
    void detailPagesWithoutRepeats() {
        LocalDate end = LocalDate.now().minusDays(1);
        // end.minusDays(149) through end spans 150 days, wholly before today. Exactly 150 details
        // means the pages must be joined with nothing repeated or lost.
        assertEquals(150, details(end.minusDays(149), end).size());
    }

    @Test
    void singlePayAndStatus() {
        assertEquals(1, pay("CX-S1", payment("CX-S1-1", "6222000011112222", "Zhang San", "12.50", 1)).get(0).getStatus());
        // The same batch ID is used for the query, whose status must differ from the submit's.
        assertEquals(2, query("CX-S1").get(0).getStatus());
    }

    @Test
    void batchPayResultFileGivesEachLine() {
        List<PaymentInfo> sent = pay("CX-B1", payment("CX-B1-1", "6222000011113333", "Li Si", "10.00", 2),
                payment("CX-B1-2", "6222000011114444", "", "20.00", 2));
        assertEquals(1, sent.get(0).getStatus());
        List<PaymentInfo> found = query("CX-B1");
        // On failure, the status message, the bank message and the bank status are all shown.
        assertEquals(2, found.get(0).getStatus(), found.get(0).getStatusMsg() + " | " + found.get(0).getBankMsg() + " | " + found.get(0).getBankStatus());
        assertEquals(3, found.get(1).getStatus());
        // The server's per-line message must reach the second line's bank message unchanged.
        assertEquals("payee name missing", found.get(1).getBankMsg());
    }

    @Test
    void unknownSerialStaysUnknown() {
        pay("CX-U1", payment("CX-U1-1", "6222000011115555", "Wang Wu", "5.00", 1));
        // With the serial forgotten, the payment must stay at status 0 with bank status
        // NO_SUCH_SERIAL, not be marked failed.
        bank.forget();
        PaymentInfo q = query("CX-U1").get(0);
        assertEquals(0, q.getStatus());
        assertEquals(CeximDcStandIn.NO_SUCH_SERIAL, q.getBankStatus());
    }

    @Test
    void secondLoginSignsInWithinTheFirstLoginsWindow() {
        // The first login signs in here. The second login T18302 then gets its own cust_id and
        // account, and its balance call must also succeed, matching Ledger.opening.
        assertEquals(1, balances(LocalDate.now(), LocalDate.now()).size());
        login("T18302", "EB0002", "on");
        EBTestSupport.saveAccount("1100000100003", "Bank3 Branch", "CNY", CUSTOM, "CEXIM_DC", "T18302");
        BalanceRequest req = header(new BalanceRequest(), "balance", "1100000100003");
        req.getBody().setStartDate(LocalDate.now());
        req.getBody().setEndDate(LocalDate.now());
        List<BalanceInfo> b = EBTestSupport.call(new BalanceMethod(), req).getBody().getBalances();
        assertEquals(0, Ledger.opening("1100000100003").compareTo(b.get(0).getCurrentBalance()));
    }

    @Test
    void withoutSignInTheBankRefuses() {
        // With auto_login_switch off this login is never signed in, so the balance call must
        // throw.
        login("T18301", "EB0099", "off");
        EBTestSupport.saveAccount("1100000199999", "x", "CNY", CUSTOM, "CEXIM_DC", "T18301");
        BalanceRequest req = header(new BalanceRequest(), "balance", "1100000199999");
        RuntimeException e = assertThrows(RuntimeException.class, () -> EBTestSupport.call(new BalanceMethod(), req));
        // String.valueOf keeps the check from failing on a null message; the text must contain
        // NOT_SIGNED_IN.
        assertTrue(String.valueOf(e.getMessage()).contains(CeximDcStandIn.NOT_SIGNED_IN), e.getMessage());
    }
}
