/*
 * Runs the NBCB_DC balance, detail and payment services end to end against a local bank front.
 * start saves two logins with their properties and accounts: one the bank accepts and one whose
 * password it refuses. Each test builds a header for custom bank5-nbcb and calls a service method
 * through EBTestSupport. Expected values come from the front's own balanceOf and BAD_PASSWORD, so
 * the assertions and the front share one source of data.
 */
package kd.ebg.aqap.banks.nbcb.dc;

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
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.nbcb.NbcbFrontStandIn;

class NbcbDcTest {

    static final String CUSTOM = "bank5-nbcb";
    static final String ACC = "70010122000123456";
    /** An account of a login whose password the bank refuses. */
    static final String REFUSED = "70010122000999999";
    static NbcbFrontStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // The front must be running before login is called, because each saved login stores
        // bank.port().
        bank = (NbcbFrontStandIn) new NbcbFrontStandIn().start(0);
        login("nbcb-test", "kduser", "nbcb-test", ACC);
        // This login has an empty password and is tied to REFUSED; refusedLoginFailsTheQuery
        // depends on it.
        login("nbcb-refused", "kdother", "", REFUSED);
    }

    static void login(String id, String user, String password, String accNo) {
        EBTestSupport.saveBankLogin(id, CUSTOM, "NBCB_DC", bank.port(), "HTTP");
        // Each pair is saved as a bank property of the login id; for example, nbcb-test gets
        // userID=kduser.
        for (String[] p : new String[][]{{"customerId", "NB0001"}, {"userID", user}, {"userPWD", password}, {"signProtocol", "HTTP"}}) {
            EBTestSupport.saveBankProperty(id, p[0], p[1], null);
        }
        // The account ties accNo to the login id. This is how a request for REFUSED reaches the
        // nbcb-refused login.
        EBTestSupport.saveAccount(accNo, "宁波测试", "CNY", CUSTOM, "NBCB_DC", id);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType, String subBizType, String accNo) {
        return EBTestSupport.header(CUSTOM, bizType, subBizType, accNo, "CNY");
    }

    /**
     * Null dates ask for the current balance. A date range asks for history with one entry per
     * day, which is what todayAndHistoryBalance expects.
     */
    static List<BalanceInfo> balance(String accNo, LocalDate start, LocalDate end) {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance", null, accNo));
        request.getBody().setStartDate(start);
        request.getBody().setEndDate(end);
        return EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
    }

    @Test
    void todayAndHistoryBalance() {
        // Today's balance must equal what the front reports for ACC today.
        assertEquals(NbcbFrontStandIn.balanceOf(ACC, LocalDate.now()), balance(ACC, null, null).get(0).getCurrentBalance());
        LocalDate from = LocalDate.now().minusDays(3);
        // The range runs from three days ago to two days ago, so two entries are expected. The
        // first is dated at midnight of the first day, and the second carries that day's balance.
        List<BalanceInfo> history = balance(ACC, from, from.plusDays(1));
        assertEquals(2, history.size());
        assertEquals(from.atStartOfDay(), history.get(0).getBalanceDateTime());
        assertEquals(NbcbFrontStandIn.balanceOf(ACC, from.plusDays(1)), history.get(1).getCurrentBalance());
    }

    @Test
    void refusedLoginFailsTheQuery() {
        // The refused login must surface as a RuntimeException whose message contains the front's
        // BAD_PASSWORD text.
        RuntimeException e = assertThrows(RuntimeException.class, () -> balance(REFUSED, null, null));
        assertTrue(String.valueOf(e.getMessage()).contains(NbcbFrontStandIn.BAD_PASSWORD), e.getMessage());
    }

    @Test
    void pagedDetail() {
        LocalDate begin = LocalDate.now().minusDays(30);
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail", null, ACC));
        request.getBody().setStartDate(begin);
        // begin plus 29 days covers 30 calendar days, over which 60 details are expected.
        request.getBody().setEndDate(begin.plusDays(29));
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
        assertEquals(60, details.size());
        // The expected debit comes from begin's day of month. For the 5th, 5 * 70 + 1 = 351,
        // giving 351.00. setScale(2) is needed because BigDecimal.equals also compares scale.
        assertEquals(new BigDecimal(begin.getDayOfMonth() * 70 + 1).setScale(2), details.get(0).getDebitAmount());
    }

    @Test
    void signedPaymentsAndQueries() {
        // Each case is the sub-business type, the amount and the expected status id after the
        // query. The submit must give SUBMITED in all three cases.
        for (String[] c : new String[][]{{"pay", "300.00", "2"}, {"pay", "99999999.00", "3"}, {"pay_for_salary", "4500.00", "2"}}) {
            PaymentInfo info = new PaymentInfo();
            info.setAccNo(ACC);
            info.setIncomeAccNo("6228480012");
            info.setIncomeAccName("宁波收款人");
            info.setAmount(new BigDecimal(c[1]));
            info.setCurrency("CNY");
            info.setExplanation("款项");
            PayRequest pay = new PayRequest();
            pay.setHeader(header("pay", c[0], ACC));
            // A nanoTime batch id keeps each case's batch apart, so the query finds only that
            // case's payment.
            pay.getBody().setBatchSeqId("NB" + System.nanoTime());
            pay.getBody().getPaymentInfos().add(info);
            assertEquals(PaymentState.SUBMITED.getId(), EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos().get(0).getStatus());
            QueryPayRequest query = new QueryPayRequest();
            query.setHeader(header("queryPay", c[0], ACC));
            query.getBody().setBatchSeqId(pay.getBody().getBatchSeqId());
            // The query reuses the pay's batch id and sub-business type, so it asks about exactly
            // the payment just submitted.
            assertEquals(Integer.parseInt(c[2]), EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0).getStatus());
        }
    }
}
