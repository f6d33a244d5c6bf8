/*
 * Runs the connector's balance, detail, payment, account-sync and deposit jobs end to end against
 * a bank server opened once per class, and compares the amounts with those from IcbcLedger. It
 * then checks detail and status parsing rules by calling them directly. start() saves two logins
 * on the server's port and binds accounts to them, and stop() closes the server. Every job goes
 * through EBTestSupport.call with a BankHeader from header(), whose bizType and subBizType select
 * the job. Payment and deposit tests put one item in each batch and read the first item returned.
 */
package kd.ebg.aqap.banks.icbc.cmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_QueryPayParser;
import kd.ebg.aqap.banks.icbc.cmp.service.detail.ICBC_CMP_DetailUtils;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individual.PAYPERIndividualPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew.IndividualNewPayImpl;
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
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCAreaStore;
import kd.ebg.aqap.business.account.method.SyncAccountMethod;
import kd.ebg.aqap.business.account.method.SyncAccountRequest;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.icbc.IcbcCmpStandIn;
import stubs.banks.icbc.IcbcLedger;

/** ICBC_CMP jobs behind the licence against the ICBC cash-management front stand-in, then the connector's rules. */
class IcbcCmpTest {

    static final String CUSTOM = "t-icbc-cmp";
    static final String LOGIN = "t-icbc-cmp";
    /**
     * ZIP_LOGIN carries the compression properties, and ZIP_PAY is the only account bound to it.
     */
    static final String ZIP_LOGIN = "t-icbc-cmp-zip";
    static final String BAL = "1001020309000000011";
    static final String BAL2 = "1001020309000000012";
    static final String PAY = "1001020309000000021";
    static final String ZIP_PAY = "1001020309000000031";
    static final String CUR = "1001020309000000041";
    static IcbcCmpStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new IcbcCmpStandIn();
        // Must run before the logins are saved, since each one stores the port that bank.port()
        // reports.
        bank.start(0);
        for (String login : new String[]{LOGIN, ZIP_LOGIN}) {
            EBTestSupport.saveBankLogin(login, CUSTOM, "ICBC_CMP", bank.port(), "HTTP");
            // Both logins get the same charset, user id and auth number; they differ only by the
            // two properties set at the end of start().
            EBTestSupport.saveBankProperty(login, "charset", "GB18030", null);
            EBTestSupport.saveBankProperty(login, "userID", "0200000000001", null);
            EBTestSupport.saveBankProperty(login, "authNo", "t.y.0200", null);
        }
        // BAL, BAL2, PAY and CUR all use LOGIN, so the zip properties set below never reach them.
        for (String acc : new String[]{BAL, BAL2, PAY, CUR}) {
            EBTestSupport.saveAccount(acc, "ICBC Test Co.", "CNY", CUSTOM, "ICBC_CMP", LOGIN);
        }
        EBTestSupport.saveAccount(ZIP_PAY, "ICBC Test Co.", "CNY", CUSTOM, "ICBC_CMP", ZIP_LOGIN);
        // icbc_cmp_payment_zip and icbc_cmp_isMerge on ZIP_LOGIN are what zippedSalaryAndQuery
        // relies on to have its payment routed to IndividualNewPayImpl.
        EBTestSupport.saveBankProperty(ZIP_LOGIN, "icbc_cmp_payment_zip", "true", null);
        EBTestSupport.saveBankProperty(ZIP_LOGIN, "icbc_cmp_isMerge", "summary", null);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType, String subBizType, String accNo) {
        // Only bizType, subBizType and accNo vary between jobs; the customer and currency are
        // fixed to the test values.
        BankHeader h = new BankHeader();
        h.setCustomId(CUSTOM);
        h.setBizType(bizType);
        h.setSubBizType(subBizType);
        h.setAccNo(accNo);
        h.setCurrency("CNY");
        h.setRequestTime(System.currentTimeMillis());
        return h;
    }

    static BigDecimal yuan(long cents) {
        // Ledger amounts are whole cents, so yuan(12345) moves the point two places to give
        // 123.45. The tests compare with compareTo == 0 because BigDecimal.equals also weighs
        // scale and would call 123.45 and 123.450 unequal.
        return new BigDecimal(cents).movePointLeft(2);
    }

    static List<BalanceInfo> balance(LocalDate start, LocalDate end, String... accNos) {
        BalanceRequest request = new BalanceRequest();
        // header takes accNos[0], so at least one account must be passed; the whole list still
        // goes in the body.
        request.setHeader(header("balance", null, accNos[0]));
        BalanceRequest.Body body = new BalanceRequest.Body();
        body.setAccNos(Arrays.asList(accNos));
        body.setStartDate(start);
        body.setEndDate(end);
        request.setBody(body);
        return EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
    }

    @Test
    void todayBalance() {
        // Null dates ask for today's balance rather than history.
        List<BalanceInfo> balances = balance(null, null, BAL);
        assertEquals(1, balances.size());
        // The current balance must equal the ledger's balance now, and the last day's available
        // balance must equal the ledger at the end of yesterday.
        assertEquals(0, yuan(new IcbcLedger().balanceNow(BAL)).compareTo(balances.get(0).getCurrentBalance()));
        assertEquals(0, yuan(new IcbcLedger().balanceEndOf(BAL, LocalDate.now().minusDays(1))).compareTo(balances.get(0).getLastDayAvlBalance()));
    }

    @Test
    void todayBatchBalance() {
        List<BalanceInfo> balances = balance(null, null, BAL, BAL2);
        assertEquals(2, balances.size());
        // Index 1 is BAL2, so the answers come back in the order the accounts were asked for.
        assertEquals(0, yuan(new IcbcLedger().balanceNow(BAL2)).compareTo(balances.get(1).getAvailableBalance()));
    }

    @Test
    void historyBalance() {
        LocalDate end = LocalDate.now().minusDays(1);
        // Both dates are inclusive. With end = D-1 the range is D-3, D-2, D-1: three entries, the
        // first dated at the start and the last carrying the ledger's end-of-day balance for end.
        List<BalanceInfo> balances = balance(end.minusDays(2), end, BAL);
        assertEquals(3, balances.size());
        assertEquals(end.minusDays(2), balances.get(0).getBalanceDateTime().toLocalDate());
        assertEquals(0, yuan(new IcbcLedger().balanceEndOf(BAL, end)).compareTo(balances.get(2).getCurrentBalance()));
    }

    /** 25 days are 25 movements: three pages of the bank's QHISD. */
    @Test
    void detailOverPages() {
        LocalDate end = LocalDate.now().minusDays(1);
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail", null, BAL));
        DetailRequest.Body body = new DetailRequest.Body();
        // end minus 24 through end is 25 days. The last entry, index 24, falls on end and carries
        // that day's ledger credit in CNY.
        body.setStartDate(end.minusDays(24));
        body.setEndDate(end);
        request.setBody(body);
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
        assertEquals(25, details.size());
        assertEquals(0, yuan(IcbcLedger.dailyCredit(BAL, end)).compareTo(details.get(24).getCreditAmount()));
        assertEquals(end, details.get(24).getTransDate());
        assertEquals("CNY", details.get(24).getCurrency());
    }

    /** The default business reference (orderNo) from receipt text whose order number tag is not closed. */
    @Test
    void bizRefNoFromUnclosedReceipt() {
        // An opening tag with no closing tag yields an empty reference.
        assertEquals("", ICBC_CMP_DetailUtils.getBizRefNo("&lt;指令编号&gt;0001"));
        // The value between the tags comes back without its surrounding spaces.
        assertEquals("0001", ICBC_CMP_DetailUtils.getBizRefNo("&lt;指令编号&gt; 0001 &lt;/指令编号&gt;"));
    }

    static PaymentInfo payment(String accNo, String payee, String amount, boolean individual) {
        // Every test payment is same-bank and not urgent. The use text is 工资 for individuals,
        // which BusTypeUtils maps to salary kind 1, and 货款 for companies.
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(accNo);
        info.setAccName("ICBC Test Co.");
        info.setIncomeAccNo(payee);
        info.setIncomeAccName("Payee");
        info.setIncomeBankName("中国工商银行");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setSameBank(true);
        info.setIndividual(individual);
        info.setUrgent(false);
        info.setUseCode("-1");
        info.setUseCn(individual ? "工资" : "货款");
        info.setExplanation("test payment");
        return info;
    }

    static List<PaymentInfo> pay(String accNo, String subBizType, String batch, PaymentInfo info) {
        PayRequest request = new PayRequest();
        request.setHeader(header("pay", subBizType, accNo));
        PayRequest.Body body = new PayRequest.Body();
        // The caller supplies the batch id, and each request carries exactly one payment.
        body.setBatchSeqId(batch);
        body.setPaymentInfos(Collections.singletonList(info));
        request.setBody(body);
        return EBTestSupport.call(new PayMethod(), request).getBody().getPaymentInfos();
    }

    static PaymentInfo query(String accNo, String batch) {
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(header("queryPay", null, accNo));
        QueryPayRequest.Body body = new QueryPayRequest.Body();
        body.setBatchSeqId(batch);
        request.setBody(body);
        // Only the first info is read, since every batch in these tests holds one payment.
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos().get(0);
    }

    @Test
    void companyPaymentAndQuery() {
        // The nanoTime suffix keeps batch ids distinct between tests and between runs.
        PaymentInfo sent = pay(PAY, "pay", "CB" + System.nanoTime(), payment(PAY, "6222020200000001", "123.45", false)).get(0);
        // A company payment on LOGIN, which has no compression property, is routed to
        // CompanyPayImpl.
        assertEquals(CompanyPayImpl.class.getName(), sent.getImplClassName());
        // The pretreatment finds the payee's region from the card prefix and the region table.
        assertEquals("北京", sent.getIncomeCity());
        // Right after the send the state is SUBMITED. The query then gives SUCCESS with bank
        // status 7, the code statusMapping ties to SUCCESS.
        assertEquals(PaymentState.SUBMITED.getId(), sent.getStatus().intValue());
        PaymentInfo found = query(PAY, sent.getBatchSeqId());
        assertEquals(PaymentState.SUCCESS.getId(), found.getStatus().intValue());
        assertEquals("7", found.getBankStatus());
    }

    @Test
    void accountSyncLoadsTheRegionTable() {
        SyncAccountRequest request = new SyncAccountRequest();
        request.setHeader(header("syncAccount", null, PAY));
        EBTestSupport.call(new SyncAccountMethod(), request);
        // After the sync, area code 1001 for PAY resolves to 上海 in ICBCAreaStore.
        assertEquals("上海", ICBCAreaStore.getInstance().getAreaByAreaCode("1001", PAY).getName());
    }

    /** Nothing stored for icbc_cmp_isIndividualToCompany: its declared default ("false") keeps individuals off PAYENT. */
    @Test
    void individualPaymentAndQuery() {
        PaymentInfo sent = pay(PAY, "pay", "IB" + System.nanoTime(), payment(PAY, "6222020200000002", "88.00", true)).get(0);
        // An individual payment on LOGIN goes to PAYPERIndividualPayImpl, whose default query
        // class is PAYPERIndividualQueryPayImpl.
        assertEquals(PAYPERIndividualPayImpl.class.getName(), sent.getImplClassName());
        assertEquals(PaymentState.SUCCESS.getId(), query(PAY, sent.getBatchSeqId()).getStatus().intValue());
    }

    /** The new interfaces: PAYPERCOL with the records zipped, its query answered zipped. */
    @Test
    void zippedSalaryAndQuery() {
        // pay_for_salary is sent on ZIP_PAY, the account whose login carries the zip properties.
        PaymentInfo sent = pay(ZIP_PAY, "pay_for_salary", "ZB" + System.nanoTime(), payment(ZIP_PAY, "6222020200000003", "66.60", true)).get(0);
        assertEquals(IndividualNewPayImpl.class.getName(), sent.getImplClassName());
        assertEquals(PaymentState.SUCCESS.getId(), query(ZIP_PAY, sent.getBatchSeqId()).getStatus().intValue());
    }

    /** The bank refuses a payment its balance does not cover (Result 6, B1004) and knows no unsent packet (B0200). */
    @Test
    void bankRefusals() {
        PaymentInfo sent = pay(PAY, "pay", "FB" + System.nanoTime(), payment(PAY, "6222020200000004", "99999999.00", false)).get(0);
        // The refusal is read through the query. Result 6 is among the codes statusMapping maps to
        // FAIL, and B1004 must appear in the bank message.
        PaymentInfo failed = query(PAY, sent.getBatchSeqId());
        assertEquals(PaymentState.FAIL.getId(), failed.getStatus().intValue());
        assertTrue(failed.getBankMsg().contains("B1004"));

        // This payment is saved straight to PaymentInfoRepository and never sent. It is marked
        // SUBMITED with bank ids the bank has no record of, so the query asks about a packet the
        // bank does not know.
        PaymentInfo unsent = payment(PAY, "6222020200000005", "1.00", false);
        unsent.setCustomId(CUSTOM);
        unsent.setBankLoginId(LOGIN);
        unsent.setBatchSeqId("UB" + System.nanoTime());
        unsent.setDetailSeqId("UD1");
        unsent.setBankBatchSeqID("NEVERSENT0001");
        unsent.setBankDetailSeqID("NEVERSENT0001D");
        unsent.setStatus(PaymentState.SUBMITED.getId());
        // Query routing reads implClassName, and CompanyQueryPayImpl.match accepts this one
        // because it names CompanyPayImpl.
        unsent.setImplClassName(CompanyPayImpl.class.getName());
        unsent.setQueryImplClassName(CompanyQueryPayImpl.class.getName());
        PaymentInfoRepository.save(Collections.singletonList(unsent));
        PaymentInfo unknown = query(PAY, unsent.getBatchSeqId());
        // A packet the bank does not know leaves the payment UNKNOWN rather than FAIL, with B0200
        // kept as the bank status.
        assertEquals(PaymentState.UNKNOWN.getId(), unknown.getStatus().intValue());
        assertEquals("B0200", unknown.getBankStatus());
    }

    static CurAndFixedInfo caf(String kind, String batch, String amount) {
        // Every deposit uses CUR, the fixed account CUR + "F", the detail id batch + "D", the
        // amount as text and the current time. The term value 3 and next deposit type 0 are the
        // same for every kind.
        CurAndFixedInfo info = new CurAndFixedInfo();
        info.setSubBizType(kind);
        info.setBatchSeqId(batch);
        info.setDetailSeqId(batch + "D");
        info.setAccNo(CUR);
        info.setAccName("ICBC Test Co.");
        info.setFixedAccNo(CUR + "F");
        info.setFixedAccName("ICBC Test Co. deposit");
        info.setCurrency("CNY");
        info.setAmount(amount);
        info.setDepositTermValue("3");
        info.setNextDepositType("0");
        info.setTranDate(LocalDateTime.now());
        return info;
    }

    static CurAndFixedInfo cafCall(boolean query, CurAndFixedInfo info) {
        CurAndFixedRequest request = new CurAndFixedRequest();
        request.setHeader(header("curAndFixed", info.getSubBizType(), CUR));
        CurAndFixedRequest.Body body = new CurAndFixedRequest.Body();
        body.setBatchSeqId(info.getBatchSeqId());
        body.setCafInfos(Collections.singletonList(info));
        request.setBody(body);
        // The query flag picks between the query and submit methods over the same request shape;
        // only the first detail is returned.
        return (query ? EBTestSupport.call(new QueryCurAndFixedMethod(), request) : EBTestSupport.call(new CurAndFixedMethod(), request))
                .getBody().getDetails().get(0);
    }

    /** Current to fixed, found by its query (deposit number and rate), then the deposit back to current. */
    @Test
    void currentToFixedAndBack() {
        CurAndFixedInfo ctf = cafCall(false, caf("CTF", "CTF" + System.nanoTime(), "1000.00"));
        assertEquals(CurAndFixedState.SUBMITED.getId(), ctf.getStatus().intValue());
        // The query of the returned info must give SUCCESS and the rate string 1.25000, compared
        // as text with five decimals.
        CurAndFixedInfo found = cafCall(true, ctf);
        assertEquals(CurAndFixedState.SUCCESS.getId(), found.getStatus().intValue());
        assertEquals("1.25000", found.getRate());
        CurAndFixedInfo ftc = caf("FTC", "FTC" + System.nanoTime(), "1000.00");
        // The FTC request carries the reqNbr read by the CTF query, which ties it to the deposit
        // just opened.
        ftc.setReqNbr(found.getReqNbr());
        assertEquals(CurAndFixedState.SUBMITED.getId(), cafCall(false, ftc).getStatus().intValue());
        assertEquals(CurAndFixedState.SUCCESS.getId(), cafCall(true, ftc).getStatus().intValue());
    }

    /** Current to notice deposit (query reads the deposit's detail), then its withdrawal. */
    @Test
    void noticeDepositAndWithdrawal() {
        CurAndFixedInfo cta = cafCall(false, caf("CTA", "CTA" + System.nanoTime(), "500.00"));
        CurAndFixedInfo found = cafCall(true, cta);
        assertEquals(CurAndFixedState.SUCCESS.getId(), found.getStatus().intValue());
        // The notice-deposit query must fill in an open date.
        assertNotNull(found.getOpenDate());
        CurAndFixedInfo wnb = caf("WNB", "WNB" + System.nanoTime(), "200.00");
        wnb.setReqNbr(found.getReqNbr());
        // Only the query's result is checked for the withdrawal, not the submit's.
        cafCall(false, wnb);
        assertEquals(CurAndFixedState.SUCCESS.getId(), cafCall(true, wnb).getStatus().intValue());
    }

    @Test
    void statusMapping() {
        // Status 7 is the only code here that maps to SUCCESS.
        assertEquals(PaymentState.SUCCESS, ICBC_CMP_QueryPayParser.toState("7"));
        // Codes 6, 8, 11 and 16 map to FAIL.
        for (String fail : new String[]{"6", "8", "11", "16"}) {
            assertEquals(PaymentState.FAIL, ICBC_CMP_QueryPayParser.toState(fail));
        }
        // Codes 0, 2, 9, 10 and 15 leave the payment SUBMITED, waiting for a later query.
        for (String pending : new String[]{"0", "2", "9", "10", "15"}) {
            assertEquals(PaymentState.SUBMITED, ICBC_CMP_QueryPayParser.toState(pending));
        }
        // An unlisted code such as 99 gives UNKNOWN rather than FAIL.
        assertEquals(PaymentState.UNKNOWN, ICBC_CMP_QueryPayParser.toState("99"));
    }
}
