/*
 * Drives the BCS_CMP balance, detail, payment and payment-query jobs through the framework's
 * business methods against a bank started in setUp. Amounts are checked against Ledger, and states
 * against PaymentState. The helper methods build a request whose header carries the shared custom
 * id, call EBTestSupport.call and unwrap the body list. Payment tests call pay and then query with
 * the returned batch sequence id, because pay reports only acceptance and the final state comes
 * from the query.
 */
package kd.ebg.aqap.banks.bcs.cmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.banks.bcs.cmp.services.payment.query.OtherAndSameBankPaymentQueryImpl;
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
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.bcs.BcsCmpStandIn;
import stubs.banks.bcs.Ledger;

/** BCS_CMP jobs through the business methods, behind the licence, against the bank's stand-in. */
class BcsCmpTest {

    static final String CUSTOM = "bank1-005";
    static final String LOGIN = "9005";
    static final BcsCmpStandIn BANK = new BcsCmpStandIn();

    static BankHeader header(String custom, String biz, String subBiz, String acc, String currency) {
        return EBTestSupport.header(custom, biz, subBiz, acc, currency);
    }

    @BeforeAll
    static void setUp() throws Exception {
        BANK.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "BCS_CMP", BANK.port(), "TCP");
        // The charset and the front proxy port are stored as separate login properties next to the
        // TCP port saved with the login.
        EBTestSupport.saveBankProperty(LOGIN, "charset", "GBK", null);
        EBTestSupport.saveBankProperty(LOGIN, "frontProxy_Port", String.valueOf(BANK.proxyPort()), null);
        // There are eight accounts and each test uses a different one, so one test's payments
        // never touch another test's account.
        for (String acc : new String[]{"5001", "5002", "5003", "5004", "5005", "5006", "5007", "5008"}) {
            EBTestSupport.saveAccount(acc, "长沙测试" + acc, "CNY", CUSTOM, "BCS_CMP", LOGIN);
        }
    }

    /**
     * A new Ledger is built for each expected figure.
     */
    static BigDecimal expected(String acc, LocalDate day) {
        return new Ledger().balanceAt(acc, day);
    }

    static List<BalanceInfo> balances(String acc, LocalDate from, LocalDate to) {
        BalanceRequest request = new BalanceRequest();
        // The account goes only into the header; the body carries just the date range.
        request.setHeader(header(CUSTOM, "balance", "balance", acc, "CNY"));
        request.getBody().setStartDate(from);
        request.getBody().setEndDate(to);
        return EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
    }

    static List<DetailInfo> details(String acc, LocalDate from, LocalDate to) {
        DetailRequest request = new DetailRequest();
        request.setHeader(header(CUSTOM, "detail", "detail", acc, "CNY"));
        request.getBody().setStartDate(from);
        request.getBody().setEndDate(to);
        return EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
    }

    static PaymentInfo payment(String acc, String subBizType, boolean sameBank, String payee, String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(acc);
        info.setAccName("长沙测试" + acc);
        info.setSubBizType(subBizType);
        info.setSameBank(sameBank);
        info.setUrgent(false);
        info.setIncomeAccNo(payee);
        info.setIncomeAccName("收款人" + payee);
        info.setIncomeBankName(sameBank ? "长沙银行" : "中国工商银行");
        info.setIncomeCnaps(sameBank ? "313551070008" : "102100099996");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("货款");
        return info;
    }

    /**
     * All the infos travel in one PayRequest. The header's sub-business type is passed as well,
     * and the tests always give it the same value as each info's own subBizType.
     */
    static List<PaymentInfo> pay(String acc, String subBizType, PaymentInfo... infos) {
        PayRequest request = new PayRequest();
        request.setHeader(header(CUSTOM, "pay", subBizType, acc, "CNY"));
        request.getBody().setPaymentInfos(List.of(infos));
        return EBTestSupport.call(new PayMethod(), request).getBody().getPaymentInfos();
    }

    static List<PaymentInfo> query(String acc, String batchSeqId) {
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(header(CUSTOM, "queryPay", "queryPay", acc, "CNY"));
        request.getBody().setBatchSeqId(batchSeqId);
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos();
    }

    @Test
    void todayBalance() {
        // Today's balance of 5001 must equal the Ledger figure. compareTo ignores scale, so 100.0
        // and 100.00 count as equal.
        BalanceInfo info = balances("5001", LocalDate.now(), LocalDate.now()).get(0);
        assertEquals(0, expected("5001", LocalDate.now()).compareTo(info.getCurrentBalance()));
    }

    @Test
    void historyBalanceOneADay() {
        LocalDate from = LocalDate.now().minusDays(3);
        List<BalanceInfo> list = balances("5001", from, LocalDate.now().minusDays(1));
        // now-3 to now-1 covers three days with one BalanceInfo each, and the first entry is
        // checked against from.
        assertEquals(3, list.size());
        assertEquals(0, expected("5001", from).compareTo(list.get(0).getCurrentBalance()));
    }

    @Test
    void historyDetailTwoPages() {
        // Twelve days, now-12 to now-1, give twelve details, one a day. The first detail's credit
        // is Ledger.credit of the earliest day, so the list runs oldest first.
        List<DetailInfo> list = details("5002", LocalDate.now().minusDays(12), LocalDate.now().minusDays(1));
        assertEquals(12, list.size());
        assertEquals(0, Ledger.credit(LocalDate.now().minusDays(12)).compareTo(list.get(0).getCreditAmount()));
    }

    @Test
    void sameBankPaymentThenQuery() {
        // A same-bank payment of 100.00 from 5003 to 6001. pay reports SUBMITED (the status
        // message is shown if it does not), the query turns it into SUCCESS, and today's details
        // then hold two entries for the account.
        PaymentInfo info = pay("5003", "pay", payment("5003", "pay", true, "6001", "100.00")).get(0);
        assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getStatusMsg());
        assertEquals(PaymentState.SUCCESS.getId(), query("5003", info.getBatchSeqId()).get(0).getStatus());
        List<DetailInfo> today = details("5003", LocalDate.now(), LocalDate.now());
        assertEquals(2, today.size());
    }

    @Test
    void otherBankPaymentRefusedForBalanceIsFail() {
        // An other-bank payment of 99999999.00 gets past pay, and the later query reports FAIL.
        PaymentInfo info = pay("5004", "pay", payment("5004", "pay", false, "6002", "99999999.00")).get(0);
        assertEquals(PaymentState.FAIL.getId(), query("5004", info.getBatchSeqId()).get(0).getStatus());
    }

    @Test
    void unknownSerialStaysUnknownWithBankCode() {
        // The payment is saved straight into the repository as SUBMITED, with a bank batch id that
        // was never sent to the bank; the nanoTime suffixes keep each id distinct between runs. It
        // records OtherAndSameBankPaymentQueryImpl as its query class. The query must leave it
        // UNKNOWN and set the bank status to "1_" followed by the bank's not-found code.
        PaymentInfo info = payment("5005", "pay", true, "6003", "1.00");
        info.setCustomId(CUSTOM);
        info.setBatchSeqId("B" + System.nanoTime());
        info.setDetailSeqId("D" + System.nanoTime());
        info.setBankBatchSeqId("NEVER" + System.nanoTime());
        info.setQueryImplClassName(OtherAndSameBankPaymentQueryImpl.class.getName());
        info.setStatus(PaymentState.SUBMITED.getId());
        info.setSubmitSuccessTime(LocalDateTime.now());
        PaymentInfoRepository.save(List.of(info));
        PaymentInfo after = query("5005", info.getBatchSeqId()).get(0);
        assertEquals(PaymentState.UNKNOWN.getId(), after.getStatus());
        assertEquals("1_" + BcsCmpStandIn.NOT_FOUND, after.getBankStatus());
    }

    @Test
    void pretreatmentRefusesUnknownBusiness() {
        // The pay_other sub-type comes back FAIL straight from pay, with no query.
        PaymentInfo info = pay("5006", "pay_other", payment("5006", "pay_other", true, "6004", "1.00")).get(0);
        assertEquals(PaymentState.FAIL.getId(), info.getStatus());
    }

    @Test
    void batchPaymentUploadsFileThenQueryByRow() {
        // Two rows go in one batch: 10.50 to another bank and 99999999.00 to the same bank. Only
        // row 0's SUBMITED state is checked at pay. The query then reports row 0 SUCCESS and row 1
        // FAIL, in the order the rows were sent.
        List<PaymentInfo> infos = pay("5007", "pay", payment("5007", "pay", false, "6101", "10.50"),
                payment("5007", "pay", true, "6102", "99999999.00"));
        assertEquals(PaymentState.SUBMITED.getId(), infos.get(0).getStatus(), infos.get(0).getStatusMsg());
        List<PaymentInfo> after = query("5007", infos.get(0).getBatchSeqId());
        assertEquals(PaymentState.SUCCESS.getId(), after.get(0).getStatus());
        assertEquals(PaymentState.FAIL.getId(), after.get(1).getStatus());
    }

    @Test
    void salaryUploadsFileThenQuery() {
        // The salary sub-type follows the same pay-then-query path and ends in SUCCESS.
        PaymentInfo info = pay("5008", "pay_for_salary", payment("5008", "pay_for_salary", true, "6201", "3000.00")).get(0);
        assertEquals(PaymentState.SUBMITED.getId(), info.getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), query("5008", info.getBatchSeqId()).get(0).getStatus());
    }
}
