/*
 * Runs CMB_DC payment, query, balance and detail jobs end to end against a local bank server,
 * calling PayMethod, QueryPayMethod, BalanceMethod and DetailMethod through EBTestSupport.call.
 * start runs once before any test and saves the login, its bank properties, three accounts and the
 * CNY currency row. All tests share that state and the server. Helpers build a header for an
 * account, build PaymentInfo lines, and send or query a batch by its ID. Each test uses its own
 * batch IDs and, where needed, its own extra account.
 */
package kd.ebg.aqap.banks.cmb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.banks.cmb.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.individual.SingleIndividualPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.salary.SingleSalaryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.salary.batch.SalaryBatchPayImpl;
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
import stubs.banks.cmb.CmbDcStandIn;

/** CMB_DC jobs through the business methods behind the licence (routing by PretreatmentImpl), against the CMB stand-in. */
class CmbDcTest {

    /**
     * The customer and login that all saved rows belong to. ACC answers balances and details,
     * PAYER is the default payer of every line, and POOL is the cash pool account with agreement
     * properties.
     */
    static final String CUSTOM = "bank3-cmbdc", LOGIN = "T18340", ACC = "755912345610001", PAYER = "755912345610002",
            POOL = "755912345610003";
    static CmbDcStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // Registers the three accounts with the server; tests that use another account register or
        // save it themselves.
        bank = new CmbDcStandIn().register(ACC).register(PAYER).register(POOL);
        // Port 0 is passed, and the actual port is read back with bank.port() for the login row.
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "CMB_DC", bank.port(), "HTTP");
        // Login-wide properties, each saved with a null account. They cover the business modes for
        // agent, direct pay, salary and allocation, the GBK charset, batch salary switched on, and
        // the individual routing choice dividual_to_agentrequest.
        String[][] props = {{"LGNNAM", "BANK3USER"}, {"BUSMOD4Agent", "00002"}, {"BUSMOD4DirectPay", "00001"},
                {"BUSMOD4Salary", "00001"}, {"BUSMOD4Allocation", "00001"}, {"charset", "GBK"},
                {"cmb_dc_is_Batch_salary", "true"}, {"isDividualToDirectPay", "dividual_to_agentrequest"}};
        for (String[] p : props) {
            EBTestSupport.saveBankProperty(LOGIN, p[0], p[1], null);
        }
        EBTestSupport.saveAccount(ACC, "Bank3 Shenzhen", "CNY", CUSTOM, "CMB_DC", LOGIN);
        EBTestSupport.saveAccount(PAYER, "Bank3 Shenzhen", "CNY", CUSTOM, "CMB_DC", LOGIN);
        EBTestSupport.saveAccount(POOL, "Bank3 Pool", "CNY", CUSTOM, "CMB_DC", LOGIN);
        // Account-scoped properties of the pool. The pool balance test reads the ledger under
        // C0010001, which is the values C001 and 0001 side by side.
        EBTestSupport.saveBankProperty(LOGIN, "cmb_dc_CRSCOD", "C001", POOL);
        EBTestSupport.saveBankProperty(LOGIN, "cmb_dc_CRPSEQ", "0001", POOL);
        // Gives CNY a bank currency code under CMB_DC.
        DynamicObject cny = BusinessDataServiceHelper.newDynamicObject("ebg_bank_currency");
        cny.set("bankversionid", "CMB_DC");
        cny.set("currency", "CNY");
        cny.set("bankcurrency", "10");
        SaveServiceHelper.save(new DynamicObject[]{cny});
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    /**
     * Wraps the common test header (customer, business name, account, CNY) into the bank header
     * and returns the same request so calls can chain.
     */
    static <T extends BankRequest> T header(T req, String biz, String acc) {
        req.setHeader(BankServices.bankHeader(EBTestSupport.header(CUSTOM, biz, "pay", acc, "CNY"), null, null));
        return req;
    }

    static PaymentInfo pay(String batch, boolean individual, String payeeName) {
        return pay(batch, individual, payeeName, "pay", false);
    }

    /**
     * Sends a one-line batch from PAYER whose only line has detail ID batch plus "-1", and returns
     * that line as PayMethod answered it.
     */
    static PaymentInfo pay(String batch, boolean individual, String payeeName, String sub, boolean merge) {
        return send(batch, PAYER, line(batch + "-1", individual, payeeName, sub, merge)).get(0);
    }

    /**
     * Every line pays 66.00 CNY from PAYER to the same payee account at the same bank. The use
     * text is "transfer" for sub type pay and 代发工资 for anything else. Tests change the payer,
     * amount or bank flags afterwards.
     */
    static PaymentInfo line(String detail, boolean individual, String payeeName, String sub, boolean merge) {
        PaymentInfo p = new PaymentInfo();
        p.setDetailSeqId(detail);
        p.setAccNo(PAYER);
        p.setAccName("Bank3 Shenzhen");
        p.setIncomeAccNo("755900000000099");
        p.setIncomeAccName(payeeName);
        p.setAmount(new BigDecimal("66.00"));
        p.setCurrency("CNY");
        p.setSubBizType(sub);
        p.setMerge(merge);
        p.setIndividual(individual);
        p.setSameBank(true);
        p.setUseCode("-1");
        p.setUseCN("pay".equals(sub) ? "transfer" : "代发工资");
        p.setExplanation("rent");
        return p;
    }

    /**
     * The header names the given payer, which lets a test send from an account other than PAYER;
     * the result is the response's payment list.
     */
    static List<PaymentInfo> send(String batch, String payer, PaymentInfo... infos) {
        PayRequest req = header(new PayRequest(), "pay", payer);
        req.getBody().setBatchSeqId(batch);
        req.getBody().setPaymentInfos(Arrays.asList(infos));
        return EBTestSupport.call(new PayMethod(), req).getBody().getPaymentInfos();
    }

    static PaymentInfo query(String batch) {
        return queryAll(batch).get(0);
    }

    static List<PaymentInfo> queryAll(String batch) {
        // The header always names PAYER, whichever account sent the batch.
        QueryPayRequest req = header(new QueryPayRequest(), "queryPay", PAYER);
        req.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), req).getBody().getPaymentInfos();
    }

    static List<BalanceInfo> balances(String acc, LocalDate day) {
        BalanceRequest req = header(new BalanceRequest(), "balance", acc);
        req.getBody().setStartDate(day);
        // The end date is always today, so the list spans from day to today.
        req.getBody().setEndDate(LocalDate.now());
        return EBTestSupport.call(new BalanceMethod(), req).getBody().getBalances();
    }

    @Test
    void balancesHistoryAndToday() {
        LocalDate day = LocalDate.now().minusDays(2);
        List<BalanceInfo> b = balances(ACC, day);
        // compareTo is used because BigDecimal.equals also compares scale, so 66.0 would not equal
        // 66.00.
        assertEquals(0, Ledger.closing(ACC, day).compareTo(b.get(0).getCurrentBalance()));
        // With day two days back the range covers three days, and index 2 is today's entry,
        // checked against the ledger's opening balance; that entry's error text becomes the
        // failure message.
        assertEquals(0, Ledger.opening(ACC).compareTo(b.get(2).getCurrentBalance()), b.get(2).getError());
    }

    @Test
    void cashPoolRoutedByAgreement() {
        LocalDate day = LocalDate.now().minusDays(1);
        List<BalanceInfo> b = balances(POOL, day);
        // The first balance is checked against the agreement ledger C0010001, the second against
        // the pool account's own ledger.
        assertEquals(0, Ledger.closing("C0010001", day).compareTo(b.get(0).getCurrentBalance()));
        assertEquals(0, Ledger.closing(POOL, day).compareTo(b.get(1).getCurrentBalance()), b.get(1).getError());
        DetailRequest req = header(new DetailRequest(), "detail", POOL);
        req.getBody().setStartDate(day);
        req.getBody().setEndDate(LocalDate.now());
        // Two detail lines are expected from yesterday to today.
        assertEquals(2, EBTestSupport.call(new DetailMethod(), req).getBody().getDetails().size());
    }

    @Test
    void detailTodayAndHistory() {
        DetailRequest req = header(new DetailRequest(), "detail", ACC);
        req.getBody().setStartDate(LocalDate.now().minusDays(3));
        req.getBody().setEndDate(LocalDate.now());
        List<DetailInfo> d = EBTestSupport.call(new DetailMethod(), req).getBody().getDetails();
        // Four lines are expected for a range starting three days back.
        assertEquals(4, d.size());
        // The last line's credit is 100 plus today's day of month, for example 115 on the 15th.
        assertEquals(0, new BigDecimal(100 + LocalDate.now().getDayOfMonth()).compareTo(d.get(3).getCreditAmount()));
    }

    @Test
    void companyPayRoutedAndFound() {
        PaymentInfo sent = pay("CM-C1", false, "Feng Yi");
        // A non-individual line of sub type pay is routed to CompanyPayImpl.
        assertEquals(CompanyPayImpl.class.getName(), sent.getImplClassName());
        // Status 1 after sending and 2 after querying; status and bank messages are joined into
        // the failure text.
        assertEquals(1, sent.getStatus(), sent.getStatusMsg() + " | " + sent.getBankMsg());
        assertEquals(2, query("CM-C1").getStatus());
    }

    @Test
    void individualPayRoutedAndFound() {
        PaymentInfo sent = pay("CM-I1", true, "");
        // An individual line with an empty payee name goes to SingleIndividualPayImpl.
        assertEquals(SingleIndividualPayImpl.class.getName(), sent.getImplClassName());
        assertEquals(1, sent.getStatus(), sent.getStatusMsg() + " | " + sent.getBankMsg());
        // It was sent with status 1, but the query comes back with 3.
        assertEquals(3, query("CM-I1").getStatus());
    }

    @Test
    void salarySingleAndBatchRoutedAndFound() {
        PaymentInfo single = pay("CM-S1", true, "Wu Jiu", "pay_for_salary", false);
        // Sub type pay_for_salary unmerged goes to SingleSalaryPayImpl; the merged case below goes
        // to SalaryBatchPayImpl, and both reach 2 on query.
        assertEquals(SingleSalaryPayImpl.class.getName(), single.getImplClassName());
        assertEquals(1, single.getStatus(), single.getStatusMsg() + " | " + single.getBankMsg());
        assertEquals(2, query("CM-S1").getStatus());
        PaymentInfo batch = pay("CM-S2", true, "Zheng Shi", "pay_for_salary", true);
        assertEquals(SalaryBatchPayImpl.class.getName(), batch.getImplClassName());
        assertEquals(1, batch.getStatus(), batch.getStatusMsg() + " | " + batch.getBankMsg());
        assertEquals(2, query("CM-S2").getStatus());
    }

    @Test
    void cashPoolWithoutSubsidiarySerialRefused() {
        String pool = "755912345610006";
        bank.register(pool);
        EBTestSupport.saveAccount(pool, "Bank3 Pool", "CNY", CUSTOM, "CMB_DC", LOGIN);
        EBTestSupport.saveBankProperty(LOGIN, "cmb_dc_CRSCOD", "C002", pool);
        // A pool account with CRSCOD but no CRPSEQ makes the balance call throw, and the message
        // shows the serial as [null].
        Exception e = assertThrows(Exception.class, () -> balances(pool, LocalDate.now()));
        assertTrue(e.getMessage().contains("子公司协议序号[null]为空"), e.getMessage());
    }

    @Test
    void mergedBatchLinesSettledByLineQuery() {
        for (String sub : new String[]{"pay", "pay_for_salary"}) {
            // For both sub types, the second line of a merged two-line batch has an empty payee
            // and 67.00.
            PaymentInfo bad = line(sub + "-B-2", true, "", sub, true);
            bad.setAmount(new BigDecimal("67.00"));
            send(sub + "-B", PAYER, line(sub + "-B-1", true, "Qian Wu", sub, true), bad);
            // This first query's result is not checked; the assertions use the queryAll that
            // follows.
            query(sub + "-B");
            List<PaymentInfo> found = queryAll(sub + "-B");
            assertEquals(2, found.get(0).getStatus(), sub);
            // The first line ends at 2 and the bad second line at 3.
            assertEquals(3, found.get(1).getStatus(), sub);
        }
    }

    @Test
    void payerAreaCodeFromKeptAccount() {
        String payer = "755912345610004";
        EBTestSupport.saveAccount(payer, "Bank3 Branch", "CNY", CUSTOM, "CMB_DC", LOGIN);
        DynamicObject row = BusinessDataServiceHelper.loadSingle("ebg_bank_acnt", "*", new QFilter[]{new QFilter("accno", "=", payer)});
        // The payer is saved without an area code, then given 75 on its stored ebg_bank_acnt row
        // before sending.
        row.set("areacode", "75");
        SaveServiceHelper.save(new DynamicObject[]{row});
        PaymentInfo same = line("CM-A1-1", false, "Feng Yi", "pay", false), other = line("CM-A1-2", false, "Feng Yi", "pay", false);
        same.setAccNo(payer);
        other.setAccNo(payer);
        // One same-bank line and one cross-bank line to Hangzhou; both are expected back with
        // status 1 once the account has an area code.
        other.setSameBank(false);
        other.setIncomeCity("Hangzhou");
        for (PaymentInfo sent : send("CM-A1", payer, same, other)) {
            assertEquals(1, sent.getStatus(), sent.getStatusMsg() + " | " + sent.getBankMsg());
        }
    }

    @Test
    void refusalWhilePackingFails() {
        String payer = "755912345610005";
        // No area code is set for this payer, and the line is cross-bank.
        EBTestSupport.saveAccount(payer, "Bank3 Unlisted", "CNY", CUSTOM, "CMB_DC", LOGIN);
        PaymentInfo p = line("CM-F1-1", false, "Feng Yi", "pay", false);
        p.setAccNo(payer);
        p.setSameBank(false);
        p.setIncomeCity("Hangzhou");
        PaymentInfo sent = send("CM-F1", payer, p).get(0);
        // The payment comes back with status 3 and a message asking for an area code to be kept on
        // the account.
        assertEquals(3, sent.getStatus(), sent.getStatusMsg());
        assertTrue(sent.getStatusMsg().contains("请在账户上维护地区码"), sent.getStatusMsg());
    }

    @Test
    void unknownReferenceStaysUnknown() {
        pay("CM-U1", false, "Chen Er");
        // After bank.forget() the query for CM-U1 is expected to leave the status at 0.
        bank.forget();
        PaymentInfo q = query("CM-U1");
        assertEquals(0, q.getStatus());
    }
}
