/*
 * Drives the EBG_SIM simulator through the platform's business methods: balance, payment and its
 * query, a salary batch, detail, and a current-to-fixed transfer with its query and cancel.
 * settings saves one login and seven accounts before all tests. header, payment, pay and queryPay
 * build and send the requests. Each payment test submits first and then queries the same batch id,
 * and settlement shows only after that query. In these tests F1 payments fail at submission, U1
 * payments stay unknown, and S accounts settle.
 */
package kd.ebg.aqap.banks.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.banks.simulator.utils.QueryUtil;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.currentandfixed.method.CancelNotificationMethod;
import kd.ebg.aqap.business.currentandfixed.method.CurAndFixedMethod;
import kd.ebg.aqap.business.currentandfixed.method.CurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.method.QueryCurAndFixedMethod;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.PayResponse;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The simulator's jobs, each through its business method behind the licence.
 */
class SimulatorJobsTest {

    private static final String CUSTOM = "100001";

    @BeforeAll
    static void settings() {
        EBTestSupport.saveBankLogin("SIMT", CUSTOM, "EBG_SIM", 0, "HTTP");
        // Every account number any test uses is registered here under the one login; S1 also
        // serves the balance and transfer tests.
        for (String accNo : Arrays.asList("S1", "S2", "S3", "S4", "S5", "F1", "U1")) {
            EBTestSupport.saveAccount(accNo, "acct " + accNo, "CNY", CUSTOM, "EBG_SIM", "SIMT");
        }
    }

    private static BankHeader header(String bizType, String subBizType, String accNo) {
        // The support header is passed through BankServices.bankHeader before use, with both extra
        // arguments null.
        return BankServices.bankHeader(EBTestSupport.header(CUSTOM, bizType, subBizType, accNo, "CNY"), null, null);
    }

    private static PaymentInfo payment(String accNo, String incomeAccNo, String amount, String subBizType) {
        PaymentInfo info = new PaymentInfo();
        // Detail ids come from System.nanoTime, so two payments built in one batch get different
        // ids.
        info.setDetailSeqId("D" + System.nanoTime());
        info.setAccNo(accNo);
        info.setIncomeAccNo(incomeAccNo);
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setSubBizType(subBizType);
        return info;
    }

    private static PayResponse pay(String batch, PaymentInfo... infos) {
        PayRequest request = new PayRequest();
        // The header's sub-business type and account come from the first payment only. A batch
        // mixing types, as in paymentAndCapitalAllocationSettleOnQuery, is therefore sent under
        // the first payment's type.
        request.setHeader(header("pay", infos[0].getSubBizType(), infos[0].getAccNo()));
        request.getBody().setBatchSeqId(batch);
        request.getBody().setPaymentInfos(new ArrayList<>(Arrays.asList(infos)));
        return EBTestSupport.call(new PayMethod(), request);
    }

    private static List<PaymentInfo> queryPay(String batch, String accNo) {
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(header("queryPay", null, accNo));
        request.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos();
    }

    @Test
    void balanceGivesOneRecordPerAccountAndDay() {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance", null, "S1"));
        // Header account S1 plus the listed S2 over three days, both ends inclusive, is expected
        // to give 6 records: 2 accounts times 3 days.
        request.getBody().setStartDate(LocalDate.of(2026, 12, 15));
        request.getBody().setEndDate(LocalDate.of(2026, 12, 17));
        request.getBody().setAccNos(Arrays.asList("S2"));
        List<BalanceInfo> balances = EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
        assertEquals(6, balances.size());
        for (BalanceInfo info : balances) {
            BankAcnt acnt = info.getBankAcnt();
            BigDecimal locked = QueryUtil.balanceOf(acnt).getLockedBalance();
            // For each record, available must equal current minus the amount the ledger holds as
            // locked by submitted payments.
            assertEquals(info.getCurrentBalance().subtract(locked), info.getAvailableBalance());
        }
    }

    @Test
    void paymentAndCapitalAllocationSettleOnQuery() {
        // Payments of 50 and 30 from S3 go in one batch, one as pay and one as capital allocation;
        // both must be SUBMITED before the query.
        PayResponse submitted = pay("B-PAY", payment("S3", "X9", "50", "pay"), payment("S3", "X9", "30", "pay_for_capital_allocation"));
        submitted.getBody().getPaymentInfos().forEach(p -> assertEquals(PaymentState.SUBMITED.getId(), p.getStatus()));
        List<PaymentInfo> queried = queryPay("B-PAY", "S3");
        assertEquals(2, queried.size());
        queried.forEach(p -> assertEquals(PaymentState.SUCCESS.getId(), p.getStatus()));
        BankAcnt payer = new BankAcnt();
        payer.setAccNo("S3");
        // A new account opens at 1000000.00, so after 50 and 30 settle the ledger holds 1000000.00
        // - 80 = 999920.00. compareTo is used so the check ignores scale.
        assertEquals(0, new BigDecimal("999920.00").compareTo(QueryUtil.balanceOf(payer).getBalance()));
        // The second queried payment carries the payer's balance after settlement as the text of
        // its bal system field.
        assertEquals("999920.00", PaymentInfoSysFiled.get(queried.get(1), "bal"));
    }

    @Test
    void paymentFromFailingOrUnknownAccount() {
        PaymentInfo failed = pay("B-F", payment("F1", "X9", "10", "pay")).getBody().getPaymentInfos().get(0);
        assertEquals(PaymentState.FAIL.getId(), failed.getStatus());
        // The failure message must contain the failing-payer text, and the message itself is shown
        // if the assertion fails.
        assertTrue(failed.getStatusMsg().contains("F 失败付款账户"), failed.getStatusMsg());
        PaymentInfo unknown = pay("B-U", payment("U1", "X9", "10", "pay")).getBody().getPaymentInfos().get(0);
        assertEquals(PaymentState.UNKNOWN.getId(), unknown.getStatus());
        // An unknown submission stays UNKNOWN when queried as well.
        assertEquals(PaymentState.UNKNOWN.getId(), queryPay("B-U", "U1").get(0).getStatus());
    }

    @Test
    void salaryBatchSettlesOnQuery() {
        // Both salary payments from S4 come back from the single pay call and both settle on
        // query.
        PayResponse submitted = pay("B-SAL", payment("S4", "X1", "100", "pay_for_salary"), payment("S4", "X2", "200", "pay_for_salary"));
        assertEquals(2, submitted.getBody().getPaymentInfos().size());
        queryPay("B-SAL", "S4").forEach(p -> assertEquals(PaymentState.SUCCESS.getId(), p.getStatus()));
    }

    @Test
    void detailListsSettledPayments() {
        pay("B-DET", payment("S5", "X3", "70", "pay"));
        // The query settles the payment, and SimDetail lists only settled payments.
        queryPay("B-DET", "S5");
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail", null, "S5"));
        request.getBody().setStartDate(LocalDate.now());
        request.getBody().setEndDate(LocalDate.now());
        List<kd.ebg.aqap.common.model.DetailInfo> details = EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
        // With today as both ends, the single 70 debit from S5 is the only row, since S5 receives
        // nothing.
        assertEquals(1, details.size());
        assertEquals(0, new BigDecimal("70").compareTo(details.get(0).getDebitAmount()));
    }

    /**
     * One builder serves submit, query and cancel for S1 with amount 1000 and sub type CTF; the
     * three calls differ only in bizType and batch.
     */
    private static CurAndFixedRequest transfer(String bizType, String batch) {
        CurAndFixedInfo info = new CurAndFixedInfo();
        info.setDetailSeqId(batch + "-1");
        info.setAccNo("S1");
        info.setCurrency("CNY");
        info.setAmount("1000");
        info.setSubBizType("CTF");
        CurAndFixedRequest request = new CurAndFixedRequest();
        request.setHeader(header(bizType, "CTF", "S1"));
        request.getBody().setBatchSeqId(batch);
        request.getBody().setCafInfos(new ArrayList<>(Arrays.asList(info)));
        return request;
    }

    @Test
    void transferItsQueryAndCancel() {
        CurAndFixedInfo routed = EBTestSupport.call(new CurAndFixedMethod(), transfer("currentAndFixed", "C-1")).getBody().getDetails().get(0);
        // The test pins GIDELE, 0.6 and here exactly as the simulator returns them for this
        // transfer.
        assertEquals("GIDELE", routed.getReqNbr());
        assertEquals("0.6", routed.getRate());
        CurAndFixedInfo queried = EBTestSupport.call(new QueryCurAndFixedMethod(), transfer("queryCurrentAndFixed", "C-1")).getBody().getDetails().get(0);
        assertEquals(CurAndFixedState.SUCCESS.getId(), queried.getStatus());
        assertEquals("here", queried.getPriceNo());
        // Cancel uses its own batch C-2, so its result does not depend on the C-1 transfer.
        CurAndFixedInfo cancelled = EBTestSupport.call(new CancelNotificationMethod(), transfer("cancelNotification", "C-2")).getBody().getDetails().get(0);
        assertEquals(CurAndFixedState.SUCCESS.getId(), cancelled.getStatus());
    }
}
