/*
 * Runs QLB_DC balance, detail, pay and query jobs against one QlbFrontStandIn server through the
 * login "qlb-test" and account ACC. The detail tests choose their dates by asking the server's
 * static quiet(day) whether a day has no transactions, so they work whichever day they run on. The
 * payment tests cover a cross-bank payment that later succeeds, an overdrawn same-bank payment
 * that fails at once, and a hand-saved payment with an unknown serial. The KD-flag test uses its
 * own login and account with the flag switched on, so the other tests' payments are packed without
 * it.
 */
package kd.ebg.aqap.banks.qlb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.banks.qlb.dc.service.payment.QueryPay;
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

import stubs.banks.qlb.QlbFrontStandIn;

/**
 * QLB_DC jobs against the QLB front machine stand-in.
 * The KD flag of a payment stays on its detail line after DetailParser sets the line's jsonMap.
 */
class QlbDcTest {

    static final String CUSTOM = "bank5-qlb";
    static final String ACC = "86611001000123456";
    static QlbFrontStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // Started before any login is saved, because every login records the server's port.
        bank = (QlbFrontStandIn) new QlbFrontStandIn().start(0);
        EBTestSupport.saveBankLogin("qlb-test", CUSTOM, "QLB_DC", bank.port(), "HTTP");
        EBTestSupport.saveBankProperty("qlb-test", "charset", "GBK", null);
        // CST_NO "QL0001" is saved for this login, while the KD-flag login uses "QL0009".
        EBTestSupport.saveBankProperty("qlb-test", "CST_NO", "QL0001", null);
        EBTestSupport.saveAccount(ACC, "齐鲁测试", "CNY", CUSTOM, "QLB_DC", "qlb-test");
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    /**
     * All headers on ACC use the sub-business type "pay".
     */
    static BankHeader header(String bizType) {
        return EBTestSupport.header(CUSTOM, bizType, "pay", ACC, "CNY");
    }

    /**
     * Passing null for both dates leaves the range unset, which todayAndHistoryDetail uses for
     * today's detail.
     */
    static List<DetailInfo> detail(LocalDate start, LocalDate end) {
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail"));
        request.getBody().setStartDate(start);
        request.getBody().setEndDate(end);
        return EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
    }

    /**
     * Builds and pays one payment from ACC to a fixed payee, then returns it as the job reported
     * it.
     */
    static PaymentInfo pay(String batch, String amount, boolean sameBank) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(ACC);
        info.setAccName("齐鲁测试");
        info.setIncomeAccNo("6222020200001234");
        info.setIncomeAccName("收款单位");
        info.setIncomeBankName("工商银行济南分行");
        info.setIncomeCnaps("102451000011");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("货款");
        info.setSameBank(sameBank);
        PayRequest request = new PayRequest();
        request.setHeader(header("pay"));
        request.getBody().setBatchSeqId(batch);
        request.getBody().getPaymentInfos().add(info);
        return EBTestSupport.call(new PayMethod(), request).getBody().getPaymentInfos().get(0);
    }

    static PaymentInfo query(String batch) {
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(header("queryPay"));
        request.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos().get(0);
    }

    @Test
    void todayBalance() {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance"));
        List<BalanceInfo> balances = EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
        assertEquals(bank.balanceOf(ACC), balances.get(0).getCurrentBalance());
        // The available balance must be the current balance less 100.00, so 5000.00 current gives
        // 4900.00 available.
        assertEquals(bank.balanceOf(ACC).subtract(new BigDecimal("100.00")), balances.get(0).getAvailableBalance());
    }

    @Test
    void todayAndHistoryDetail() {
        // Starts five days back and steps back until both the day and the day after have
        // transactions, so the two-day range returns lines.
        LocalDate day = LocalDate.now().minusDays(5);
        while (QlbFrontStandIn.quiet(day) || QlbFrontStandIn.quiet(day.plusDays(1))) {
            day = day.minusDays(1);
        }
        List<DetailInfo> details = detail(day, day.plusDays(1));
        // The two days must together return 4 lines, with the earliest dated on the first day.
        assertEquals(4, details.size());
        assertEquals(day, details.get(0).getTransDate());
        // The first line's credit is 100 plus the day of the month at two decimals, so the 12th
        // gives 112.00.
        assertEquals(new BigDecimal(100 + day.getDayOfMonth()).setScale(2), details.get(0).getCreditAmount());
        assertEquals("收款单位", details.get(1).getOppAccName());
        // With no range the job returns today's lines. The list is empty only on a quiet day, and
        // every line carries today's date.
        List<DetailInfo> today = detail(null, null);
        assertEquals(QlbFrontStandIn.quiet(LocalDate.now()), today.isEmpty());
        today.forEach(d -> assertEquals(LocalDate.now(), d.getTransDate()));
        // Finds the most recent quiet day before today. The loop ends only when it reaches one.
        LocalDate quiet = LocalDate.now().minusDays(1);
        while (!QlbFrontStandIn.quiet(quiet)) {
            quiet = quiet.minusDays(1);
        }
        // the bank's "no detail" answer (000305) is an empty list
        assertTrue(detail(quiet, quiet).isEmpty());
    }

    @Test
    void payThenQuery() {
        // A cross-bank payment is first SUBMITED and then reported SUCCESS by the query under the
        // same batch id.
        PaymentInfo paid = pay("QLB" + System.nanoTime(), "1200.50", false);
        assertEquals(PaymentState.SUBMITED.getId(), paid.getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), query(paid.getBatchSeqId()).getStatus());
    }

    @Test
    void overdrawnPaymentFailsAndUnknownSerialIsUnknown() {
        // The amount 99999999.00 on a same-bank payment fails at pay time, with bank status "91",
        // before any query.
        PaymentInfo paid = pay("QLB" + System.nanoTime(), "99999999.00", true);
        assertEquals(PaymentState.FAIL.getId(), paid.getStatus());
        assertEquals("91", paid.getBankStatus());
        // a serial the bank never took: the bank's 000404 leaves the payment UNKNOWN
        PaymentInfo lost = new PaymentInfo();
        lost.setAccNo(ACC);
        // The package id carries the serial the query sends, and the bank never issued this one.
        lost.setPackageId("NO-SUCH-SERIAL");
        lost.setCustomId(CUSTOM);
        lost.setBankLoginId("qlb-test");
        lost.setSubBizType("pay");
        lost.setBatchSeqId("LB" + System.nanoTime());
        lost.setDetailSeqId("LD1");
        lost.setStatus(PaymentState.SUBMITED.getId());
        // Unlike PsbcSrdcTest, the query class is set directly here, so the job does not have to
        // choose one.
        lost.setQueryImplClassName(QueryPay.class.getName());
        PaymentInfoRepository.save(List.of(lost));
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay"));
        query.getBody().setBatchSeqId(lost.getBatchSeqId());
        lost = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
        // The bank's 000404 leaves the payment UNKNOWN, and NOT_FOUND is kept as its bank status.
        assertEquals(PaymentState.UNKNOWN.getId(), lost.getStatus());
        assertEquals(QlbFrontStandIn.NOT_FOUND, lost.getBankStatus());
    }

    @Test
    void kdFlagStaysOnTheDetailLine() {
        // Skipped on a quiet day, because today's detail would then have no line to carry the
        // flag.
        assumeFalse(QlbFrontStandIn.quiet(LocalDate.now()), "the stand-in answers no transactions on this day");
        // a login of its own: the KD flag would change the payments of the other tests
        String login = "qlb-kd", acc = "86611001000123499";
        // This overload also takes "GBK" as the charset when the login is saved.
        EBTestSupport.saveBankLogin(login, CUSTOM, "QLB_DC", bank.port(), "HTTP", "GBK");
        EBTestSupport.saveBankProperty(login, "CST_NO", "QL0009", null);
        EBTestSupport.saveBankProperty(login, "QLB_DC_IS_ADDKDFLAG", "true", null);
        EBTestSupport.saveAccount(acc, "齐鲁测试", "CNY", CUSTOM, "QLB_DC", login);
        // Neither a paying account nor a batch id is set on the payment. The header names the
        // account, and the check below uses the batch id the pay job returns.
        PaymentInfo info = new PaymentInfo();
        info.setIncomeAccNo("6222020200001299");
        info.setIncomeAccName("收款单位");
        info.setAmount(new BigDecimal("10.00"));
        info.setExplanation("货款");
        info.setSameBank(true);
        PayRequest pay = new PayRequest();
        pay.setHeader(EBTestSupport.header(CUSTOM, "pay", "pay", acc, "CNY"));
        pay.getBody().getPaymentInfos().add(info);
        PaymentInfo paid = EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos().get(0);
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(EBTestSupport.header(CUSTOM, "queryPay", "pay", acc, "CNY"));
        query.getBody().setBatchSeqId(paid.getBatchSeqId());
        // The query runs between pay and detail, and its answer is not checked.
        EBTestSupport.call(new QueryPayMethod(), query);
        DetailRequest detail = new DetailRequest();
        detail.setHeader(EBTestSupport.header(CUSTOM, "detail", "pay", acc, "CNY"));
        // Exactly one of today's detail lines must have a KDRetFlag in its jsonMap equal to the
        // payment's bank detail sequence id.
        assertEquals(1, EBTestSupport.call(new DetailMethod(), detail).getBody().getDetails().stream()
                .filter(d -> paid.getBankDetailSeqID().equals(JSONObject.parseObject(d.getJsonMap()).getString("KDRetFlag"))).count());
    }
}
