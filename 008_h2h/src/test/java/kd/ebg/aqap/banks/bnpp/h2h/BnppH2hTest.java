/*
 * Runs the BNPP_H2H balance, detail and payment jobs end to end through EBTestSupport, against a
 * local H2H proxy server started once for the class. start saves the login and the EUR account
 * that the headers point to; the header builder and the detail helper are shared by the tests. The
 * payment test runs pay, then query, then detail, in that order. The query finds the batch only
 * after pay has sent it, and the debit is checked only after the query has reported the payments'
 * outcomes.
 */
package kd.ebg.aqap.banks.bnpp.h2h;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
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

import stubs.banks.bnpp.BnppH2hStandIn;

/** BNPP_H2H jobs behind the licence against the H2H proxy stand-in, then the detail range rule. */
class BnppH2hTest {

    /**
     * The customer, login and account ids link the records saved in start to the request headers.
     */
    static final String CUSTOM = "t-bnpp";
    static final String LOGIN = "t-bnpp-login";
    static final String ACC = "FR7630004000019999999999901";
    static BnppH2hStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new BnppH2hStandIn();
        // Port 0 lets the server pick a free port, which is then stored on the login.
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "BNPP_H2H", bank.port(), "HTTP");
        EBTestSupport.saveAccount(ACC, "BNPP Test SAS", "EUR", CUSTOM, "BNPP_H2H", LOGIN);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType) {
        BankHeader h = new BankHeader();
        h.setCustomId(CUSTOM);
        h.setBizType(bizType);
        // Only the pay job carries the sub-business type pay, the value that PaymentImpl.match
        // accepts.
        h.setSubBizType("pay".equals(bizType) ? "pay" : null);
        h.setAccNo(ACC);
        h.setCurrency("EUR");
        h.setRequestTime(System.currentTimeMillis());
        return h;
    }

    static List<DetailInfo> detail(LocalDate start, LocalDate end) {
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail"));
        DetailRequest.Body body = new DetailRequest.Body();
        body.setStartDate(start);
        body.setEndDate(end);
        request.setBody(body);
        return EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
    }

    @Test
    void todayBalance() {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance"));
        request.setBody(new BalanceRequest.Body());
        List<BalanceInfo> balances = EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
        assertEquals(1, balances.size());
        // Today's balance: one entry, with the current balance exceeding the available balance by
        // exactly 50.00.
        assertEquals(new BigDecimal("50.00"), balances.get(0).getCurrentBalance().subtract(balances.get(0).getAvailableBalance()));
    }

    @Test
    void detailOneCreditADayAndRangeRule() {
        // The range from minusDays(4) to minusDays(1) covers four days inclusive, so one credit a
        // day gives 4 records.
        assertEquals(4, detail(LocalDate.now().minusDays(4), LocalDate.now().minusDays(1)).size());
        // A 70-day range must be refused with a RuntimeException rather than return details.
        assertThrows(RuntimeException.class, () -> detail(LocalDate.now().minusDays(70), LocalDate.now().minusDays(1)));
    }

    @Test
    void payThenQueryThenDetail() {
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay"));
        PayRequest.Body body = new PayRequest.Body();
        body.setBatchSeqId("BNB1");
        // BN2 pays to the paying account itself. At pay time only BN1's state is asserted.
        body.setPaymentInfos(new ArrayList<>(List.of(payment("BN1", "DE89370400440532013000"), payment("BN2", ACC))));
        pay.setBody(body);
        List<PaymentInfo> paid = EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos();
        // SUBMITED is the state PaymentImpl sets for BIZ_SUCCESS: acceptance, not yet the outcome.
        assertEquals(PaymentState.SUBMITED.getId(), paid.get(0).getStatus().intValue());

        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay"));
        QueryPayRequest.Body qb = new QueryPayRequest.Body();
        qb.setBatchSeqId("BNB1");
        query.setBody(qb);
        List<PaymentInfo> queried = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos();
        for (PaymentInfo info : queried) {
            // After the query, BN1 must be SUCCESS and every other payment FAIL.
            int expected = "BN1".equals(info.getDetailSeqId()) ? PaymentState.SUCCESS.getId() : PaymentState.FAIL.getId();
            assertEquals(expected, info.getStatus().intValue());
        }
        List<DetailInfo> today = detail(LocalDate.now(), LocalDate.now());
        // Both payments are 120.50, yet exactly one debit of that amount must appear today.
        assertEquals(1, today.stream().filter(d -> d.getDebitAmount().compareTo(new BigDecimal("120.50")) == 0).count());
    }

    /**
     * A 120.50 EUR payment with no payee bank name or SWIFT code, so PaymentImpl sends those tags
     * empty.
     */
    static PaymentInfo payment(String detailSeq, String payee) {
        PaymentInfo info = new PaymentInfo();
        info.setDetailSeqId(detailSeq);
        info.setAccNo(ACC);
        info.setAccName("BNPP Test SAS");
        info.setIncomeAccNo(payee);
        info.setIncomeAccName("Payee GmbH");
        info.setAmount(new BigDecimal("120.50"));
        info.setCurrency("EUR");
        info.setSubBizType("pay");
        info.setExplanation("invoice 42");
        return info;
    }
}
