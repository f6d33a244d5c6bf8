/*
 * Tests the balance, detail, pay and pay-query services of the JNB_DC version over HTTP against
 * one front started for the class. header fixes the customer, sub type "pay", account and currency
 * for every request. Expected values come from the front's exposed figures (balanceOf, NOT_FOUND)
 * or from the dates and amounts the test chooses.
 */
package kd.ebg.aqap.banks.jnb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.banks.jnb.dc.service.payment.company.QueryPayImpl;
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
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.jnb.JnbFrontStandIn;

class JnbDcTest {

    static final String CUSTOM = "bank5-jnb";
    static final String ACC = "1011230000123456";
    static JnbFrontStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // start(0) takes a free port, and the HTTP login then points at it.
        bank = (JnbFrontStandIn) new JnbFrontStandIn().start(0);
        EBTestSupport.saveBankLogin("jnb-test", CUSTOM, "JNB_DC", bank.port(), "HTTP");
        EBTestSupport.saveAccount(ACC, "江南测试", "CNY", CUSTOM, "JNB_DC", "jnb-test");
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType) {
        return EBTestSupport.header(CUSTOM, bizType, "pay", ACC, "CNY");
    }

    /**
     * The dates are passed as given, so detail(null, null) asks with no date range.
     */
    static List<DetailInfo> detail(LocalDate start, LocalDate end) {
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail"));
        request.getBody().setStartDate(start);
        request.getBody().setEndDate(end);
        return EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
    }

    static PaymentInfo payment(String amount, String payee) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(ACC);
        info.setAccName("江南测试");
        info.setIncomeAccNo(payee);
        info.setIncomeAccName("常州供应商");
        info.setIncomeCnaps("314304000019");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("货款");
        info.setSameBank(false);
        return info;
    }

    @Test
    void todayBalance() {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance"));
        // assertEquals uses BigDecimal.equals, so the balance must match the front's figure in
        // scale as well as value.
        assertEquals(JnbFrontStandIn.balanceOf(ACC),
                EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances().get(0).getCurrentBalance());
    }

    @Test
    void historyAndTodayDetail() {
        // The range runs from four days back to three days back, and four rows are expected.
        LocalDate day = LocalDate.now().minusDays(4);
        List<DetailInfo> details = detail(day, day.plusDays(1));
        assertEquals(4, details.size());
        // The first row's time must be 08:29:30 on the start day, which checks that the row's time
        // was joined correctly to its date.
        assertEquals(day.atTime(8, 29, 30), details.get(0).getTransTime());
        // The second row's debit is day-of-month × 20 + 1 at scale 2; on the 7th, that is 141.00.
        assertEquals(new BigDecimal(day.getDayOfMonth() * 20 + 1).setScale(2), details.get(1).getDebitAmount());
        assertEquals(2, detail(null, null).size());
    }

    @Test
    void batchPayThenQuery() {
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay"));
        pay.getBody().setBatchSeqId("JNB" + System.nanoTime());
        pay.getBody().getPaymentInfos().add(payment("800.00", "6228000011"));
        // The loop below expects amounts under 1000 to succeed and larger ones, such as this
        // 99999999.00, to fail.
        pay.getBody().getPaymentInfos().add(payment("99999999.00", "6228000022"));
        List<PaymentInfo> paid = EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos();
        assertEquals(PaymentState.SUBMITED.getId(), paid.get(0).getStatus());
        assertEquals("000002", paid.get(0).getBankStatus());
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay"));
        query.getBody().setBatchSeqId(pay.getBody().getBatchSeqId());
        List<PaymentInfo> found = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos();
        for (PaymentInfo info : found) {
            // Each payment's expected state comes from its amount, so the check does not depend on
            // row order.
            boolean small = info.getAmount().compareTo(new BigDecimal("1000")) < 0;
            assertEquals(small ? PaymentState.SUCCESS.getId() : PaymentState.FAIL.getId(), info.getStatus());
        }
    }

    @Test
    void unknownBatchIsUnknown() {
        PaymentInfo lost = payment("1.00", "6228000033");
        // The query class is set so that this stored row, with a bank batch id the front never
        // issued, is queried through QueryPayImpl.
        lost.setBankBatchSeqId("NO-SUCH-BATCH");
        lost.setCustomId(CUSTOM);
        lost.setBankLoginId("jnb-test");
        lost.setSubBizType("pay");
        lost.setBatchSeqId("LB" + System.nanoTime());
        lost.setDetailSeqId("LD1");
        lost.setStatus(PaymentState.SUBMITED.getId());
        lost.setQueryImplClassName(QueryPayImpl.class.getName());
        PaymentInfoRepository.save(List.of(lost));
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay"));
        query.getBody().setBatchSeqId(lost.getBatchSeqId());
        lost = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
        assertEquals(PaymentState.UNKNOWN.getId(), lost.getStatus());
        // The bank status is the front's NOT_FOUND code as it stands, with no succ_flag prefix.
        assertEquals(JnbFrontStandIn.NOT_FOUND, lost.getBankStatus());
    }
}
