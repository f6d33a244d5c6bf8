/*
 * Drives the CMB_OPA jobs end to end through EBTestSupport: payments and their queries,
 * current/fixed deposit transfers, balance statement and reconciliation, and financing redemption.
 * All of them go to one CmbOpaStandIn server that is created in start and stopped in stop. start
 * registers UID and KEY on the server, then saves the login with the server's port, the login's
 * uid and sign_key properties, and both accounts, so every test depends on it having run. header
 * and line build requests and payment lines, and pay and query wrap PayMethod and QueryPayMethod.
 * The tests assert which implementation class a payment was routed to, and the status numbers of
 * submit and query.
 */
package kd.ebg.aqap.banks.cmb.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.banks.cmb.opa.service.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay.PaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherSinglePaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.salary.SalaryPaymentImpl;
import kd.ebg.aqap.business.balancereconciliation.method.BalanceReconciliationMethod;
import kd.ebg.aqap.business.balancereconciliation.method.BalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.method.BalanceStatementMethod;
import kd.ebg.aqap.business.balancereconciliation.method.BalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.method.QueryBalanceReconciliationMethod;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.financing.method.FinancingRequest;
import kd.ebg.aqap.business.financing.method.RedeemFinancingMethod;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.aqap.business.currentandfixed.method.CurAndFixedMethod;
import kd.ebg.aqap.business.currentandfixed.method.CurAndFixedRequest;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.cmb.CmbOpaStandIn;

/**
 * CMB_OPA jobs (signed JSON) through the business methods behind the licence, against the CMB open API stand-in.
 * A fixed-to-current transfer, whose class sets no state, comes back submitted.
 */
class CmbOpaTest {

    /**
     * The same UID and KEY are registered on the server and saved as the login's uid and sign_key
     * properties, so both sides are set from one place; CUSTOM and LOGIN tie the accounts to that
     * login.
     */
    static final String CUSTOM = "bank3-cmbopa", LOGIN = "T18350", ACC = "755900000000001", UID = "U755000001", KEY = "k-bank3";
    /** fixedToCurrentIsSubmitted's account: its deposit on ACC would take the fixed account number currentToFixed expects. */
    static final String ACC2 = "755900000000091";
    /**
     * Shared by all tests: assigned in start, stopped in stop.
     */
    static CmbOpaStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // register returns the server itself, so the chain both registers the credentials and
        // keeps the instance in bank.
        bank = new CmbOpaStandIn().register(UID, KEY);
        // start is given 0, and the login below is saved with bank.port() rather than a fixed
        // number.
        bank.start(0);
        // Version CMB_OPA over HTTP; the property and account rows below refer to this login by
        // LOGIN.
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "CMB_OPA", bank.port(), "HTTP");
        EBTestSupport.saveBankProperty(LOGIN, "uid", UID, null);
        EBTestSupport.saveBankProperty(LOGIN, "sign_key", KEY, null);
        // ACC serves every request built by header; ACC2 is used only through transfer.
        EBTestSupport.saveAccount(ACC, "Bank3 Shenzhen", "CNY", CUSTOM, "CMB_OPA", LOGIN);
        EBTestSupport.saveAccount(ACC2, "Bank3 Shenzhen", "CNY", CUSTOM, "CMB_OPA", LOGIN);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    /**
     * Wraps EBTestSupport.header through BankServices.bankHeader and always puts ACC and CNY in
     * it, so every request built here is for ACC. It returns the same request so a call can be
     * chained.
     */
    static <T extends BankRequest> T header(T req, String biz, String sub) {
        req.setHeader(BankServices.bankHeader(EBTestSupport.header(CUSTOM, biz, sub, ACC, "CNY"), null, null));
        return req;
    }

    /**
     * Payee account is a fixed prefix plus the length of seq: "CO-2-1" (6 chars) gives ...6 and
     * "CO-2-22" (7 chars) gives ...7, so the two salary lines get different payee accounts. The
     * individual flag is true only for pay_for_salary, and sameBank is always true.
     */
    static PaymentInfo line(String seq, String sub, String payeeName, String amount) {
        PaymentInfo p = new PaymentInfo();
        p.setDetailSeqId(seq);
        p.setAccNo(ACC);
        p.setAccName("Bank3 Shenzhen");
        p.setIncomeAccNo("621483000000" + seq.length());
        p.setIncomeAccName(payeeName);
        p.setAmount(new BigDecimal(amount));
        p.setCurrency("CNY");
        p.setSubBizType(sub);
        p.setIndividual("pay_for_salary".equals(sub));
        p.setSameBank(true);
        p.setUseCode("-1");
        p.setUseCN("salary");
        p.setExplanation("May");
        return p;
    }

    /**
     * Sends one batch holding the given lines through PayMethod and returns the payment lines of
     * the answer.
     */
    static List<PaymentInfo> pay(String batch, String sub, PaymentInfo... infos) {
        PayRequest req = header(new PayRequest(), "pay", sub);
        req.getBody().setBatchSeqId(batch);
        req.getBody().setPaymentInfos(Arrays.asList(infos));
        return EBTestSupport.call(new PayMethod(), req).getBody().getPaymentInfos();
    }

    /**
     * Finds a batch by its id; the sub type is always "pay", including for salary, link and
     * oversea batches.
     */
    static List<PaymentInfo> query(String batch) {
        QueryPayRequest req = header(new QueryPayRequest(), "queryPay", "pay");
        req.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), req).getBody().getPaymentInfos();
    }

    @Test
    void companyPaymentRoutedAndFound() {
        // A plain "pay" line (not individual, same bank) is expected to route to
        // CompanyPaymentImpl; the assertion message carries statusMsg and bankMsg to show why a
        // status differs.
        PaymentInfo sent = pay("CO-1", "pay", line("CO-1-1", "pay", "Jiang Shan", "88.00")).get(0);
        assertEquals(CompanyPaymentImpl.class.getName(), sent.getImplClassName());
        assertEquals(1, sent.getStatus(), sent.getStatusMsg() + " | " + sent.getBankMsg());
        assertEquals(2, query("CO-1").get(0).getStatus());
    }

    @Test
    void individualAndLinkPaymentsRoutedAndFound() {
        PaymentInfo one = line("CO-7-1", "pay", "Tang Qi", "77.00");
        // Marking the same kind of line as individual moves it from CompanyPaymentImpl to
        // OtherSinglePaymentImpl.
        one.setIndividual(true);
        PaymentInfo sent = pay("CO-7", "pay", one).get(0);
        assertEquals(OtherSinglePaymentImpl.class.getName(), sent.getImplClassName());
        assertEquals(1, sent.getStatus(), sent.getStatusMsg() + " | " + sent.getBankMsg());
        assertEquals(2, query("CO-7").get(0).getStatus());
        // Sub type pay_for_linkpay routes to the linkpay PaymentImpl.
        sent = pay("CO-8", "pay_for_linkpay", line("CO-8-1", "pay_for_linkpay", "Song Ba", "78.00")).get(0);
        assertEquals(PaymentImpl.class.getName(), sent.getImplClassName());
        assertEquals(1, sent.getStatus(), sent.getStatusMsg() + " | " + sent.getBankMsg());
        assertEquals(2, query("CO-8").get(0).getStatus());
    }

    @Test
    void salaryBatchLinesFound() {
        // The second line has an empty payee name. The batch still submits with 1 on its first
        // line, but the query reports 2 for the first line and 3 for the second, so a result is
        // read per line.
        List<PaymentInfo> sent = pay("CO-2", "pay_for_salary", line("CO-2-1", "pay_for_salary", "He Yi", "100.00"),
                line("CO-2-22", "pay_for_salary", "", "200.00"));
        assertEquals(SalaryPaymentImpl.class.getName(), sent.get(0).getImplClassName());
        assertEquals(1, sent.get(0).getStatus(), sent.get(0).getStatusMsg() + " | " + sent.get(0).getBankMsg());
        List<PaymentInfo> found = query("CO-2");
        assertEquals(2, found.get(0).getStatus());
        assertEquals(3, found.get(1).getStatus(), found.get(1).getStatusMsg() + " | " + found.get(1).getBankMsg());
        // A one-line salary batch with a named payee is expected to query as 2.
        pay("CO-9", "pay_for_salary", line("CO-9-1", "pay_for_salary", "Lu Jiu", "90.00"));
        PaymentInfo one = query("CO-9").get(0);
        assertEquals(2, one.getStatus(), one.getStatusMsg() + " | " + one.getBankMsg());
    }

    @Test
    void currentToFixed() {
        // Currency here is "10", not "CNY" as on payment lines.
        CurAndFixedInfo info = new CurAndFixedInfo();
        info.setDetailSeqId("CF-1-1");
        info.setSubBizType("CTF");
        info.setAccNo(ACC);
        info.setCurrency("10");
        info.setAmount("20000");
        info.setDepositTermValue("12");
        CurAndFixedRequest req = header(new CurAndFixedRequest(), "currentAndFixed", "CTF");
        req.getBody().setBatchSeqId("CF-1");
        req.getBody().setCafInfos(Arrays.asList(info));
        CurAndFixedInfo out = EBTestSupport.call(new CurAndFixedMethod(), req).getBody().getDetails().get(0);
        // For a term of "12" the test expects the returned fixed account to be ACC followed by
        // F012.
        assertEquals(ACC + "F012", out.getFixedAccNo());
        info = new CurAndFixedInfo();
        info.setDetailSeqId("CF-2-1");
        info.setSubBizType("FTC");
        info.setAccNo(ACC);
        // The withdrawal names the fixed account that the deposit step returned.
        info.setFixedAccNo(ACC + "F012");
        info.setCurrency("10");
        info.setAmount("20000");
        req = header(new CurAndFixedRequest(), "currentAndFixed", "FTC");
        req.getBody().setBatchSeqId("CF-2");
        req.getBody().setCafInfos(Arrays.asList(info));
        out = EBTestSupport.call(new CurAndFixedMethod(), req).getBody().getDetails().get(0);
        // withdrawn the day the deposit was opened: its 12-month term, no interest yet
        assertEquals("012", out.getDepositTermValue());
        assertEquals("0.00", out.getFixActInt());
    }

    /**
     * Unlike header, this builds the header without BankServices.bankHeader and for ACC2; the
     * detail sets no accNo of its own. Detail and batch ids come from kind, e.g. "RCTF" and
     * "R-CTF".
     */
    static CurAndFixedInfo transfer(String kind, String fixedAccNo, String term) {
        CurAndFixedInfo info = new CurAndFixedInfo();
        info.setDetailSeqId("R" + kind);
        info.setFixedAccNo(fixedAccNo);
        info.setCurrency("10");
        info.setAmount("20000");
        info.setDepositTermValue(term);
        CurAndFixedRequest req = new CurAndFixedRequest();
        req.setHeader(EBTestSupport.header(CUSTOM, "currentAndFixed", kind, ACC2, "CNY"));
        req.getBody().setBatchSeqId("R-" + kind);
        req.getBody().setCafInfos(List.of(info));
        return EBTestSupport.call(new CurAndFixedMethod(), req).getBody().getDetails().get(0);
    }

    @Test
    void fixedToCurrentIsSubmitted() {
        // The deposit's returned fixed account is fed straight into the withdrawal, with no term.
        String fixed = transfer("CTF", null, "12").getFixedAccNo();
        assertEquals(CurAndFixedState.SUBMITED.getId(), transfer("FTC", fixed, null).getStatus());
    }

    @Test
    void statementReconciliationAndQuery() {
        // Sub type null; the test expects the two-month range 202401 to 202402 to give exactly two
        // rows.
        BalanceStatementRequest st = header(new BalanceStatementRequest(), "balanceStatement", null);
        st.getBody().setStartMonth("202401");
        st.getBody().setEndMonth("202402");
        List<BalanceReconciliationDetail> rows = EBTestSupport.call(new BalanceStatementMethod(), st).getBody().getDetails();
        assertEquals(2, rows.size());
        BalanceReconciliationDetail row = rows.get(0);
        // The first row is marked "Y" and sent back; the submit is expected to answer 1.
        row.setCheckStatus("Y");
        BalanceReconciliationRequest rq = header(new BalanceReconciliationRequest(), "balanceReconciliation", null);
        rq.getBody().setDetails(Arrays.asList(row));
        BalanceReconciliationDetail sent = EBTestSupport.call(new BalanceReconciliationMethod(), rq).getBody().getDetails().get(0);
        assertEquals(1, sent.getStatus());
        rq = header(new BalanceReconciliationRequest(), "queryBalanceReconciliation", null);
        // The query takes the row returned by the submit rather than the original, so whatever the
        // submit set on it reaches the query, which is expected to answer 2.
        rq.getBody().setDetails(Arrays.asList(sent));
        assertEquals(2, EBTestSupport.call(new QueryBalanceReconciliationMethod(), rq).getBody().getDetails().get(0).getStatus());
    }

    @Test
    void redeemFinancing() {
        FinancingInfo info = new FinancingInfo();
        info.setDetailSeqId("RF-1-1");
        info.setAccNo(ACC);
        // Currency "CNY" here, unlike the "10" of the deposit jobs.
        info.setCurrency("CNY");
        info.setProductCode("P0001");
        info.setAmount("1000");
        FinancingRequest req = header(new FinancingRequest(), "redeemFinancing", null);
        req.getBody().setBatchSeqId("RF-1");
        req.getBody().setInfos(Arrays.asList(info));
        assertEquals(1, EBTestSupport.call(new RedeemFinancingMethod(), req).getBody().getInfos().get(0).getStatus());
    }

    @Test
    void overseaRemittanceAndStatus() {
        PaymentInfo p = line("OV-1-1", "overseaPay", "Acme Ltd", "500.00");
        p.setIncomeSwiftCode("NWBKGB2L");
        p.setIncomeCountry("GB");
        // On top of line's defaults: a SWIFT code and a country are set, and sameBank is turned
        // off.
        p.setSameBank(false);
        PaymentInfo sent = pay("OV-1", "overseaPay", p).get(0);
        assertEquals(1, sent.getStatus(), sent.getStatusMsg() + " | " + sent.getBankMsg());
        assertEquals(2, query("OV-1").get(0).getStatus());
    }
}
