/*
 * Runs end-to-end tests of the bank's direct-connect services against a local HTTP bank server
 * that is started once for the whole class. start() registers a login pointing at that server,
 * with its sign-on properties, and three accounts under it, one of them marked fixed. Each test
 * builds requests through header(), sends them through the business method classes and checks the
 * balances, details or payment states that come back. Payment tests pay first and then query the
 * same batch id, so each query depends on the server remembering the earlier payment. The
 * asynchronous payroll test registers its own login, so its salary-interface setting stays off the
 * shared one.
 */
package kd.ebg.aqap.banks.cib.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.banks.cib.dc.services.payment.allocation.AllocationPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.linkpay.LinkPaymentImpl;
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
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.cexim.Ledger;
import stubs.banks.cib.CibDcStandIn;

/**
 * CIB_DC jobs through the business methods behind the licence (routing by PretreatmentImpl), against the CIB stand-in.
 * A fixed account answered over two pages gets the one balance BalanceImpl.doBizWithPage merges.
 */
class CibDcTest {

    /**
     * All of these accounts are registered under LOGIN. FIXED is the only one given bank_accType
     * fixed.
     */
    static final String CUSTOM = "bank3-cib", LOGIN = "T18330", ACC = "117010100100000001", PAYER = "117010100100000003",
            FIXED = "117010100100000099";
    /**
     * One server is shared by every test, so anything it remembers, such as earlier payments,
     * carries from one test to the next.
     */
    static CibDcStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new CibDcStandIn();
        // bank.port() is read only after start and serves as both the message port and the file
        // port.
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "CIB_DC", bank.port(), "HTTP");
        // fileport is read by FileUtil.uploadFile, so file uploads go to the same server as the
        // messages.
        String[][] props = {{"CID", "1100343164"}, {"OpNo", "OP0001"}, {"pwd", "pw0001"}, {"charset", "GBK"},
                {"fileport", String.valueOf(bank.port())}};
        for (String[] p : props) {
            EBTestSupport.saveBankProperty(LOGIN, p[0], p[1], null);
        }
        EBTestSupport.saveAccount(ACC, "Bank3 Fujian", "CNY", CUSTOM, "CIB_DC", LOGIN);
        EBTestSupport.saveAccount(PAYER, "Bank3 Fujian", "CNY", CUSTOM, "CIB_DC", LOGIN);
        EBTestSupport.saveAccount(FIXED, "Bank3 Fujian", "CNY", CUSTOM, "CIB_DC", LOGIN);
        // The last argument binds the property to FIXED alone, which makes it the fixed account of
        // the paging test.
        EBTestSupport.saveBankProperty(LOGIN, "bank_accType", "fixed", FIXED);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static <T extends BankRequest> T header(T req, String biz, String sub, String acc) {
        // The header names the business type, subtype, account and CNY. The other two bankHeader
        // arguments are left null.
        req.setHeader(BankServices.bankHeader(EBTestSupport.header(CUSTOM, biz, sub, acc, "CNY"), null, null));
        return req;
    }

    static PaymentInfo line(String seq, String sub, String payee, String name) {
        PaymentInfo p = new PaymentInfo();
        p.setDetailSeqId(seq);
        p.setAccNo(PAYER);
        p.setAccName("Bank3 Fujian");
        p.setIncomeAccNo(payee);
        p.setIncomeAccName(name);
        p.setAmount(new BigDecimal("321.00"));
        p.setCurrency("CNY");
        p.setSubBizType(sub);
        // Only salary lines are marked individual. Every line is same-bank and pays 321.00 CNY
        // from PAYER.
        p.setIndividual("pay_for_salary".equals(sub));
        p.setSameBank(true);
        p.setUseCode("-1");
        p.setUseCN("salary");
        p.setExplanation("June");
        return p;
    }

    static List<PaymentInfo> pay(String batch, String sub, PaymentInfo... infos) {
        PayRequest req = header(new PayRequest(), "pay", sub, PAYER);
        // query() later looks the payments up by this batch id.
        req.getBody().setBatchSeqId(batch);
        req.getBody().setPaymentInfos(Arrays.asList(infos));
        return EBTestSupport.call(new PayMethod(), req).getBody().getPaymentInfos();
    }

    static List<PaymentInfo> query(String batch) {
        // The query header uses subtype "pay" for every batch, whatever subtype paid it.
        QueryPayRequest req = header(new QueryPayRequest(), "queryPay", "pay", PAYER);
        req.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), req).getBody().getPaymentInfos();
    }

    @Test
    void balancesTodayAndHistory() {
        // Yesterday through today is two days, so two balances are expected: yesterday's closing
        // first and today's opening second.
        LocalDate day = LocalDate.now().minusDays(1);
        BalanceRequest req = header(new BalanceRequest(), "balance", null, ACC);
        req.getBody().setStartDate(day);
        req.getBody().setEndDate(LocalDate.now());
        List<BalanceInfo> b = EBTestSupport.call(new BalanceMethod(), req).getBody().getBalances();
        assertEquals(2, b.size());
        assertEquals(0, Ledger.closing(ACC, day).compareTo(b.get(0).getCurrentBalance()));
        assertEquals(0, Ledger.opening(ACC).compareTo(b.get(1).getCurrentBalance()));
    }

    @Test
    void fixedAccountPagesMergeIntoOneBalance() {
        List<BalanceInfo> b = EBTestSupport.call(new BalanceMethod(), header(new BalanceRequest(), "balance", null, FIXED)).getBody().getBalances();
        assertEquals(1, b.size());
        BigDecimal opening = Ledger.opening(FIXED);
        // The two pages' amounts, a half and a quarter of the opening balance, must be summed.
        // Example: opening 1000 expects 500 + 250 = 750.
        assertEquals(0, opening.divide(new BigDecimal(2)).add(opening.divide(new BigDecimal(4))).compareTo(b.get(0).getCurrentBalance()));
    }

    @Test
    void detailPaged() {
        DetailRequest req = header(new DetailRequest(), "detail", null, ACC);
        // The span runs from 29 days ago through yesterday, 29 days inclusive, and exactly 29
        // details are expected.
        req.getBody().setStartDate(LocalDate.now().minusDays(29));
        req.getBody().setEndDate(LocalDate.now().minusDays(1));
        List<DetailInfo> d = EBTestSupport.call(new DetailMethod(), req).getBody().getDetails();
        assertEquals(29, d.size());
    }

    @Test
    void companyPaymentAndStatus() {
        PaymentInfo sent = pay("CI-1", "pay", line("CI-1-1", "pay", "117010100199990001", "Lin Yi")).get(0);
        // Routing check: an ordinary "pay" line must be handled by CompanyPaymentImpl.
        assertEquals(CompanyPaymentImpl.class.getName(), sent.getImplClassName());
        // The failure text joins the status and bank messages to show why the status differs. The
        // query below must then report 2.
        assertEquals(1, sent.getStatus(), sent.getStatusMsg() + " | " + sent.getBankMsg());
        assertEquals(2, query("CI-1").get(0).getStatus());
    }

    @Test
    void linkAndAllocationPaymentsAndStatus() {
        PaymentInfo link = pay("CI-6", "pay_for_linkpay", line("CI-6-1", "pay_for_linkpay", "117010100199990005", "Lin Wu")).get(0);
        assertEquals(LinkPaymentImpl.class.getName(), link.getImplClassName());
        assertEquals(1, link.getStatus(), link.getStatusMsg() + " | " + link.getBankMsg());
        assertEquals(2, query("CI-6").get(0).getStatus());
        PaymentInfo alloc = pay("CI-7", "pay_for_capital_allocation",
                line("CI-7-1", "pay_for_capital_allocation", "117010100199990006", "Lin Liu")).get(0);
        assertEquals(AllocationPaymentImpl.class.getName(), alloc.getImplClassName());
        assertEquals(1, alloc.getStatus(), alloc.getStatusMsg() + " | " + alloc.getBankMsg());
        assertEquals(2, query("CI-7").get(0).getStatus());
    }

    @Test
    void salaryLinesAndStatus() {
        // The second line has an empty payee name. After the query it must end at 3, while the
        // first line ends at 2.
        List<PaymentInfo> sent = pay("CI-2", "pay_for_salary", line("CI-2-1", "pay_for_salary", "6222000044441111", "Lin Er"),
                line("CI-2-2", "pay_for_salary", "6222000044442222", ""));
        assertEquals(1, sent.get(0).getStatus(), sent.get(0).getStatusMsg() + " | " + sent.get(0).getBankMsg());
        List<PaymentInfo> found = query("CI-2");
        assertEquals(2, found.get(0).getStatus());
        assertEquals(3, found.get(1).getStatus());
    }

    @Test
    void overseaRemittanceAndStatus() {
        PaymentInfo p = line("CI-3-1", "overseaPay", "GB29NWBK60161331926819", "Acme Ltd");
        // An overseas line also carries the payee's SWIFT code, set before paying.
        p.setIncomeSwiftCode("NWBKGB2L");
        PaymentInfo sent = pay("CI-3", "overseaPay", p).get(0);
        assertEquals(1, sent.getStatus(), sent.getStatusMsg() + " | " + sent.getBankMsg());
        assertEquals(2, query("CI-3").get(0).getStatus());
    }

    @Test
    void refusedAndUnknown() {
        // An empty payee account must come back at 3, with the server's REFUSED bank status.
        PaymentInfo refused = pay("CI-4", "pay", line("CI-4-1", "pay", "", "Nobody")).get(0);
        assertEquals(3, refused.getStatus());
        assertEquals(CibDcStandIn.REFUSED, refused.getBankStatus());
        pay("CI-8", "pay", line("CI-8-1", "pay", "117010100199990008", "Lin Ba"));
        // forget() is called between paying and querying CI-8, and the query must then leave the
        // line at status 0.
        bank.forget();
        PaymentInfo unknown = query("CI-8").get(0);
        assertEquals(0, unknown.getStatus(), unknown.getStatusMsg() + " | " + unknown.getBankStatus());
    }

    @Test
    void asyncPayrollWithFileAndSettlementList() {
        // A separate login and payer keep the asynchronous salary setting away from LOGIN and its
        // accounts.
        String login = "T18331", payer = "117010100100000004";
        EBTestSupport.saveBankLogin(login, CUSTOM, "CIB_DC", bank.port(), "HTTP");
        String[][] props = {{"CID", "1100343164"}, {"OpNo", "OP0001"}, {"pwd", "pw0001"}, {"charset", "GBK"},
                {"fileport", String.valueOf(bank.port())}, {"cib_dc_salary_interface", "ASYNPAYOFFTRNRQ"}};
        for (String[] p : props) {
            EBTestSupport.saveBankProperty(login, p[0], p[1], null);
        }
        EBTestSupport.saveAccount(payer, "Bank3 Fujian", "CNY", CUSTOM, "CIB_DC", login);
        PaymentInfo a = line("CI-5-1", "pay_for_salary", "6222000044445555", "Lin San");
        PaymentInfo b = line("CI-5-2", "pay_for_salary", "6222000044446666", "Lin Si");
        a.setAccNo(payer);
        // Both lines must pay from the new payer, because line() sets PAYER, which belongs to
        // LOGIN.
        b.setAccNo(payer);
        PayRequest req = header(new PayRequest(), "pay", "pay_for_salary", payer);
        req.getBody().setBatchSeqId("CI-5");
        req.getBody().setPaymentInfos(Arrays.asList(a, b));
        PaymentInfo sent = EBTestSupport.call(new PayMethod(), req).getBody().getPaymentInfos().get(0);
        assertEquals(kd.ebg.aqap.banks.cib.dc.services.payment.salarynew.SalaryPaymentImpl.class.getName(), sent.getImplClassName());
        assertEquals(1, sent.getStatus(), sent.getStatusMsg() + " | " + sent.getBankMsg());
        QueryPayRequest q = header(new QueryPayRequest(), "queryPay", "pay", payer);
        q.getBody().setBatchSeqId("CI-5");
        List<PaymentInfo> found = EBTestSupport.call(new QueryPayMethod(), q).getBody().getPaymentInfos();
        // Both lines of the asynchronous batch must end at 2. In salaryLinesAndStatus, the line
        // with the empty name ends at 3 instead.
        assertEquals(2, found.get(0).getStatus());
        assertEquals(2, found.get(1).getStatus());
    }
}
