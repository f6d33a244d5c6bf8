/*
 * Runs the CCB_CCIP bank jobs end to end against a local bank server started once for the class.
 * It calls the framework's balance, detail, payment and deposit methods through
 * EBTestSupport.call. start registers two bank logins under one customer. LOGIN has an ordinary
 * account and a treasury account. AUTH_LOGIN has the authority setting on, so the same payment
 * helper covers both the plain and the reviewed transfer. All tests share these registrations and
 * the server, and each uses its own batch serial.
 */
package kd.ebg.aqap.banks.ccb.ccip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.currentandfixed.method.CurAndFixedMethod;
import kd.ebg.aqap.business.currentandfixed.method.CurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.method.QueryCurAndFixedMethod;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.ccb.CcbCcipStandIn;

/**
 * CCB_CCIP jobs behind the licence against the CCB front machine stand-in (sign-in once a day).
 * A single ordinary account, which TodayBalanceImpl (treasury only) refuses, goes to BatchBalanceImpl.
 * Each transfer of a status query gets its state.
 */
class CcbCcipTest {

    /**
     * Both logins are saved under this one customer id, which header puts on every request.
     */
    static final String CUSTOM = "t-ccb";
    static final String LOGIN = "t-ccb-login";
    /**
     * ACC has no special account type; TREASURY is given one in start, so the two accounts take
     * different balance and detail paths.
     */
    static final String ACC = "8210999900001";
    static final String TREASURY = "8210999900002";
    static final String AUTH_LOGIN = "t-ccb-auth";
    static final String AUTH = "8210999900003";
    /**
     * Shared by every test and closed only in stop after all of them.
     */
    static CcbCcipStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new CcbCcipStandIn();
        // The port actually in use is read back through port() for each registration, so every
        // registration must follow start.
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "CCB_CCIP", bank.port(), "HTTP");
        EBTestSupport.saveAccount(ACC, "CCB Test Co.", "CNY", CUSTOM, "CCB_CCIP", LOGIN);
        EBTestSupport.saveAccount(TREASURY, "CCB Test Co.", "CNY", CUSTOM, "CCB_CCIP", LOGIN);
        EBTestSupport.saveBankProperty(LOGIN, "custid", "BJ11000000000000000000000T1", null);
        EBTestSupport.saveBankProperty(LOGIN, "cusopr", "OP1", null);
        // TREASURY alone gets account type caizi, the value PaymentUtils.isCaiziAcnt compares
        // against.
        EBTestSupport.saveBankProperty(LOGIN, "bank_accType", "caizi", TREASURY);
        // The entrusted project is set only for ACC, the one account the salary tests pay from.
        EBTestSupport.saveBankProperty(LOGIN, "CCB_CCIP_ENTRST_PRJ_ID", "P0001", ACC);
        // The front proxy setting points at the same server as the login.
        EBTestSupport.saveBankProperty(LOGIN, "frontProxy_Port", String.valueOf(bank.port()), null);
        // The second login carries only AUTH and has CCB_CCIP_IS_AUTHORITY on, so payments from
        // AUTH take the reviewed transfer.
        EBTestSupport.saveBankLogin(AUTH_LOGIN, CUSTOM, "CCB_CCIP", bank.port(), "HTTP");
        EBTestSupport.saveAccount(AUTH, "CCB Test Co.", "CNY", CUSTOM, "CCB_CCIP", AUTH_LOGIN);
        EBTestSupport.saveBankProperty(AUTH_LOGIN, "custid", "BJ11000000000000000000000T2", null);
        EBTestSupport.saveBankProperty(AUTH_LOGIN, "cusopr", "OP1", null);
        EBTestSupport.saveBankProperty(AUTH_LOGIN, "CCB_CCIP_IS_AUTHORITY", "true", null);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    /**
     * Builds the header each call needs: "pay" and "currentAndFixed" get the sub-type "pay" or
     * "CTF", and every other type, queryPay included, gets none.
     */
    static BankHeader header(String bizType, String accNo) {
        BankHeader h = new BankHeader();
        h.setCustomId(CUSTOM);
        h.setBizType(bizType);
        h.setSubBizType("pay".equals(bizType) ? "pay" : "currentAndFixed".equals(bizType) ? "CTF" : null);
        h.setAccNo(accNo);
        h.setCurrency("CNY");
        // The request time is the current time of each call.
        h.setRequestTime(System.currentTimeMillis());
        return h;
    }

    /**
     * Null start and end dates ask for the current balance; a past range asks for history, which
     * historyBalanceOneADay expects to return one entry per day.
     */
    static List<BalanceInfo> balance(String accNo, LocalDate start, LocalDate end) {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance", accNo));
        BalanceRequest.Body body = new BalanceRequest.Body();
        body.setStartDate(start);
        body.setEndDate(end);
        request.setBody(body);
        return EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
    }

    @Test
    void todayBalanceBatchAndTreasury() {
        // The ordinary account's balance must come back under ACC, and the treasury call must give
        // exactly one entry.
        assertEquals(ACC, balance(ACC, null, null).get(0).getBankAcnt().getAccNo());
        assertEquals(1, balance(TREASURY, null, null).size());
    }

    @Test
    void singleOrdinaryAccountGoesToBatchClass() {
        // Checks only that the last day's balance is filled for the single ordinary account.
        assertNotNull(balance(ACC, null, null).get(0).getLastDayAvlBalance(), "BatchBalanceImpl gives the last day's balance");
    }

    @Test
    void historyBalanceOneADay() {
        LocalDate end = LocalDate.now().minusDays(1);
        // Example: the end is yesterday and the start two days earlier, three days counted
        // inclusively, so three entries are expected.
        assertEquals(3, balance(ACC, end.minusDays(2), end).size());
    }

    @Test
    void detail() {
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail", ACC));
        DetailRequest.Body body = new DetailRequest.Body();
        // Asks for ten days up to yesterday and checks only that at least one record comes back
        // through the paged detail service.
        body.setStartDate(LocalDate.now().minusDays(10));
        body.setEndDate(LocalDate.now().minusDays(1));
        request.setBody(body);
        assertFalse(EBTestSupport.call(new DetailMethod(), request).getBody().getDetails().isEmpty());
    }

    @Test
    void companyPaymentThenQuery() {
        // Batch serials CCB1, CCB2 and CCB3 differ, so each query by batch finds only its own
        // payment.
        payThenQuery(ACC, "CCB1", "pay");
    }

    @Test
    void salaryThroughIndividualPaymentThenQuery() {
        // pay_for_salary as sub-type sends this payment as a salary batch through the file upload.
        payThenQuery(ACC, "CCB2", "pay_for_salary");
    }

    @Test
    void authorityPaymentThenQuery() {
        // Same flow as the company transfer, but from AUTH, whose login has the authority setting
        // on.
        payThenQuery(AUTH, "CCB3", "pay");
    }

    /**
     * One payment with detail id batch + "-1" is sent, must come back SUBMITED, and is then
     * queried by batch serial and must end SUCCESS.
     */
    static void payThenQuery(String accNo, String batch, String subBizType) {
        PaymentInfo info = new PaymentInfo();
        info.setDetailSeqId(batch + "-1");
        info.setAccNo(accNo);
        info.setAccName("CCB Test Co.");
        info.setIncomeAccNo("6227000011112222");
        info.setIncomeAccName("Payee Ltd");
        info.setAmount(new BigDecimal("321.00"));
        info.setCurrency("CNY");
        info.setSubBizType(subBizType);
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay", accNo));
        PayRequest.Body body = new PayRequest.Body();
        body.setBatchSeqId(batch);
        body.setPaymentInfos(new ArrayList<>(List.of(info)));
        pay.setBody(body);
        PaymentInfo sent = EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos().get(0);
        // For the single transfers this needs result code 3 in the server's reply; for salary,
        // IndividualPayImpl sets SUBMITED on any accepted batch. The status message becomes the
        // assertion message.
        assertEquals(PaymentState.SUBMITED.getId(), sent.getStatus().intValue(), sent.getStatusMsg());
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", accNo));
        QueryPayRequest.Body qb = new QueryPayRequest.Body();
        qb.setBatchSeqId(batch);
        query.setBody(qb);
        // The query names only the batch serial, and the first returned payment must be SUCCESS.
        assertEquals(PaymentState.SUCCESS.getId(), EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0).getStatus().intValue());
    }

    @Test
    void salaryOfOneRefusedItemIsFail() {
        // One salary item with an empty payee name; the pay result is not checked, only the state
        // the later query gives.
        PaymentInfo info = new PaymentInfo();
        info.setDetailSeqId("CCB4-1");
        info.setAccNo(ACC);
        info.setAccName("CCB Test Co.");
        info.setIncomeAccNo("6227000011113333");
        info.setIncomeAccName("");
        info.setAmount(new BigDecimal("321.00"));
        info.setCurrency("CNY");
        info.setSubBizType("pay_for_salary");
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay", ACC));
        pay.getBody().setBatchSeqId("CCB4");
        pay.getBody().setPaymentInfos(new ArrayList<>(List.of(info)));
        EBTestSupport.call(new PayMethod(), pay);
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", ACC));
        query.getBody().setBatchSeqId("CCB4");
        // The batch query must report this item as FAIL.
        assertEquals(PaymentState.FAIL.getId(), EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0).getStatus().intValue());
    }

    @Test
    void currentToFixedThenQuery() {
        depositThenQuery("CFB1", "CTF");
    }

    @Test
    void otherDepositKindsThenQuery() {
        // Each kind runs in its own batch, for example CFB-FTC, so the queries do not see each
        // other's transfers.
        for (String kind : new String[]{"FTC", "CTA", "ATC", "WNB"}) {
            depositThenQuery("CFB-" + kind, kind);
        }
    }

    /**
     * Sends one deposit transfer of the given kind with a three-month term, expects SUBMITED, then
     * queries the returned record and expects SUCCESS; the kind is the assertion message.
     */
    static void depositThenQuery(String batch, String kind) {
        CurAndFixedInfo caf = new CurAndFixedInfo();
        caf.setDetailSeqId(batch + "-1");
        caf.setSubBizType(kind);
        caf.setReqNbr("BK1|1");
        caf.setAccNo(ACC);
        caf.setAccName("CCB Test Co.");
        caf.setFixedAccNo(ACC + "-F");
        caf.setFixedAccName("CCB Test Co.");
        caf.setCurrency("CNY");
        caf.setAmount("10000.00");
        caf.setDepositTermValue("3M");
        CurAndFixedRequest request = new CurAndFixedRequest();
        request.setHeader(header("currentAndFixed", ACC));
        CurAndFixedRequest.Body body = new CurAndFixedRequest.Body();
        body.setBatchSeqId(batch);
        body.setCafInfos(new ArrayList<>(List.of(caf)));
        request.setBody(body);
        CurAndFixedInfo submitted = EBTestSupport.call(new CurAndFixedMethod(), request).getBody().getDetails().get(0);
        assertEquals(CurAndFixedState.SUBMITED.getId(), submitted.getStatus().intValue(), kind);
        CurAndFixedRequest query = new CurAndFixedRequest();
        query.setHeader(header("queryCurrentAndFixed", ACC));
        CurAndFixedRequest.Body qb = new CurAndFixedRequest.Body();
        qb.setBatchSeqId(batch);
        // A missing transaction date is filled with now before the query, so the query request
        // always carries one.
        if (submitted.getTranDate() == null) {
            submitted.setTranDate(LocalDateTime.now());
        }
        // The record sent back is the one the submission returned, not the original caf.
        qb.setCafInfos(new ArrayList<>(List.of(submitted)));
        query.setBody(qb);
        assertEquals(CurAndFixedState.SUCCESS.getId(),
                EBTestSupport.call(new QueryCurAndFixedMethod(), query).getBody().getDetails().get(0).getStatus().intValue(), kind);
    }

    @Test
    void everyTransferOfAQueryGetsItsState() {
        // Two transfers in batch CFR1, with distinct detail ids and fixed accounts but only amount
        // and term filled.
        List<CurAndFixedInfo> infos = new ArrayList<>();
        for (String n : new String[]{"1", "2"}) {
            CurAndFixedInfo caf = new CurAndFixedInfo();
            caf.setDetailSeqId("CFR1-" + n);
            caf.setFixedAccNo(ACC + "-F" + n);
            caf.setAmount("10000.00");
            caf.setDepositTermValue("3M");
            infos.add(caf);
        }
        CurAndFixedRequest request = new CurAndFixedRequest();
        request.setHeader(header("currentAndFixed", ACC));
        request.getBody().setBatchSeqId("CFR1");
        request.getBody().setCafInfos(infos);
        List<CurAndFixedInfo> sent = EBTestSupport.call(new CurAndFixedMethod(), request).getBody().getDetails();
        // As in depositThenQuery, any record without a transaction date gets now before being
        // queried.
        sent.stream().filter(caf -> caf.getTranDate() == null).forEach(caf -> caf.setTranDate(LocalDateTime.now()));
        CurAndFixedRequest query = new CurAndFixedRequest();
        query.setHeader(header("queryCurrentAndFixed", ACC));
        query.getBody().setBatchSeqId("CFR1");
        query.getBody().setCafInfos(new ArrayList<>(sent));
        List<CurAndFixedInfo> queried = EBTestSupport.call(new QueryCurAndFixedMethod(), query).getBody().getDetails();
        // Both records must come back with status id 2; comparing the whole list also checks that
        // exactly two came back, in order.
        assertEquals(List.of(2, 2), queried.stream().map(CurAndFixedInfo::getStatus).toList());
    }
}
