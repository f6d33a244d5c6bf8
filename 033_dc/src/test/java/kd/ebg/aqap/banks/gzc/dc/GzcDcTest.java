/*
 * Exercises the GZC_DC version end to end against GzcFrontStandIn. A one-time setup starts it and
 * stores a login, two accounts and the entUserId property. Each test then builds a request through
 * withHeader, runs it with EBTestSupport.call and checks the answer. The balance and detail checks
 * recompute the expected values from the account number or the date. The payment tests pair a pay
 * with a query under one batch id, so each test uses its own batch and detail ids.
 */
package kd.ebg.aqap.banks.gzc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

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
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.gzc.GzcFrontStandIn;

class GzcDcTest {

    static final String A1 = "1801020300012345";
    static final String A2 = "1801020300067890";
    static GzcFrontStandIn bank;

    /**
     * Runs once before all tests: start(0) is given port 0, and the login then stores whatever
     * bank.port() reports, so the login and both accounts point at the running front.
     */
    @BeforeAll
    static void start() throws Exception {
        bank = new GzcFrontStandIn();
        bank.start(0);
        EBTestSupport.saveBankLogin("b4gzc", "bank4", "GZC_DC", bank.port(), "HTTP");
        EBTestSupport.saveAccount(A1, "赣州测试公司", "CNY", "bank4", "GZC_DC", "b4gzc");
        EBTestSupport.saveAccount(A2, "赣州测试公司二部", "CNY", "bank4", "GZC_DC", "b4gzc");
        EBTestSupport.saveBankProperty("b4gzc", "entUserId", "GZC0001", null);
    }

    /**
     * Puts the custom id bank4, the business type and the account in CNY into the request header.
     * The generic type hands back the concrete request class, e.g. BalanceRequest, so callers need
     * no cast.
     */
    static <T extends kd.ebg.egf.common.framework.bank.info.BankRequest> T withHeader(T req, String biz, String acc) {
        req.setHeader(BankServices.bankHeader(EBTestSupport.header("bank4", biz, null, acc, "CNY"), null, null));
        return req;
    }

    @Test
    void batchBalanceOfTwoAccounts() {
        BalanceRequest req = withHeader(new BalanceRequest(), "balance", A1);
        // The header already names A1, so adding A2 here makes a batch of two accounts, which is
        // why two balances are expected.
        req.getBody().setAccNos(List.of(A2));
        List<BalanceInfo> balances = EBTestSupport.call(new BalanceMethod(), req).getBody().getBalances();
        assertEquals(2, balances.size());
        for (BalanceInfo b : balances) {
            String acc = b.getBankAcnt().getAccNo();
            // The expected balance is 1000000 plus the last five digits of the account: A1 ends in
            // 12345 and gives 1012345.00, A2 ends in 67890 and gives 1067890.00. setScale(2) is
            // needed because BigDecimal equality also compares scale.
            assertEquals(new BigDecimal(1000000 + Long.parseLong(acc.substring(acc.length() - 5))).setScale(2), b.getCurrentBalance());
        }
    }

    @Test
    void detailOverHistoryAndTodayReadsAllPages() {
        DetailRequest req = withHeader(new DetailRequest(), "detail", A1);
        req.getBody().setStartDate(LocalDate.now().minusDays(11));
        req.getBody().setEndDate(LocalDate.now());
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), req).getBody().getDetails();
        // one credit a day: 11 history rows (two pages of 10) and today's
        assertEquals(true, details.size() >= 12);
        // The first row must carry the start day's credit of 100 plus that day's day of month,
        // e.g. a start date on the 7th gives 107.00.
        assertEquals(new BigDecimal(100 + LocalDate.now().minusDays(11).getDayOfMonth()).setScale(2), details.get(0).getCreditAmount());
    }

    /**
     * Builds a payment from A1 in CNY with sub type pay; only the serial, amount and payee account
     * vary between tests.
     */
    static PaymentInfo payment(String serial, String amount, String payee) {
        PaymentInfo p = new PaymentInfo();
        p.setDetailSeqId(serial);
        p.setAccNo(A1);
        p.setAccName("赣州测试公司");
        p.setIncomeAccNo(payee);
        p.setIncomeAccName("收款单位");
        p.setIncomeBankName("赣州银行");
        p.setAmount(new BigDecimal(amount));
        p.setCurrency("CNY");
        p.setSubBizType("pay");
        return p;
    }

    /**
     * Submits one payment under the given batch id and returns the infos as the pay method left
     * them, so their status is the acceptance state.
     */
    static List<PaymentInfo> pay(String batch, PaymentInfo p) {
        PayRequest req = withHeader(new PayRequest(), "pay", A1);
        req.getBody().setBatchSeqId(batch);
        req.getBody().setPaymentInfos(List.of(p));
        return EBTestSupport.call(new PayMethod(), req).getBody().getPaymentInfos();
    }

    static List<PaymentInfo> query(String batch) {
        QueryPayRequest req = withHeader(new QueryPayRequest(), "queryPay", A1);
        req.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), req).getBody().getPaymentInfos();
    }

    @Test
    void paymentIsSubmittedThenFoundSettled() {
        // Acceptance alone gives SUBMITED; SUCCESS only appears after the query for the same batch
        // GZB1.
        assertEquals(PaymentState.SUBMITED.getId(), pay("GZB1", payment("GZD1", "123.45", "6200998877")).get(0).getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), query("GZB1").get(0).getStatus());
    }

    @Test
    void bankRulesStatusMappingAndRefusal() {
        // accepted but refused by the bank later (no payee account): State 1 -> FAIL at the query
        pay("GZB2", payment("GZD2", "10.00", ""));
        assertEquals(PaymentState.FAIL.getId(), query("GZB2").get(0).getStatus());
        // a zero amount is refused at once with the bank's code: FAIL, not a crash
        PaymentInfo refused = pay("GZB3", payment("GZD3", "0", "6200998877")).get(0);
        assertEquals(PaymentState.FAIL.getId(), refused.getStatus());
        // String.valueOf turns a missing bank message into the text "null", so the check fails as
        // an assertion instead of throwing.
        assertEquals(true, String.valueOf(refused.getBankMsg()).contains(GzcFrontStandIn.BAD_AMOUNT));
    }
}
