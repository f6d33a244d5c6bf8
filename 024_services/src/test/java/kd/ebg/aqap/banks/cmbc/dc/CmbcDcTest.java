/*
 * Runs the CMBC_DC connector end to end against a bank server the test starts on a port of its own
 * choosing. start saves one bank login, two accounts, a client id and the property that lists SUB
 * as an inner sub-account. payment builds a same-bank, same-city CNY item, and each test changes
 * only the fields that steer routing. pay submits it as a one-item batch and query reads that
 * batch back, both with a header from req. Each test uses its own batch and serial ids, so tests
 * sharing the one server do not read each other's payments.
 */
package kd.ebg.aqap.banks.cmbc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.cmbc.CmbcFrontStandIn;

class CmbcDcTest {

    /**
     * The main payer account, used by every payment unless a test sets another.
     */
    static final String ACC = "600123456";
    static final String SUB = "600123457";
    /**
     * Prefix of the fully qualified class names checked in routed, so
     * "individual.inner.PaymentImpl" is compared as
     * kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.inner.PaymentImpl.
     */
    static final String PKG = "kd.ebg.aqap.banks.cmbc.dc.services.payment.";
    static CmbcFrontStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new CmbcFrontStandIn();
        bank.start(0);
        // This login uses HTTP with GBK, and both accounts below are bound to it by its id.
        EBTestSupport.saveBankLogin("b4cmbcdc", "bank4", "CMBC_DC", bank.port(), "HTTP", "GBK");
        EBTestSupport.saveAccount(ACC, "民生直联测试公司", "CNY", "bank4", "CMBC_DC", "b4cmbcdc");
        EBTestSupport.saveAccount(SUB, "民生直联子公司", "CNY", "bank4", "CMBC_DC", "b4cmbcdc");
        EBTestSupport.saveBankProperty("b4cmbcdc", "cmbc_dc_clientId", "2200001234", null);
        EBTestSupport.saveBankProperty("b4cmbcdc", "inner_bank_subac_list", SUB, null);
    }

    static <T extends BankRequest> T req(T req, String biz) {
        return req(req, biz, ACC);
    }

    static <T extends BankRequest> T req(T req, String biz, String acc) {
        // Builds the header for customer "bank4" in CNY, with the given business type and account.
        req.setHeader(BankServices.bankHeader(EBTestSupport.header("bank4", biz, null, acc, "CNY"), null, null));
        return req;
    }

    /**
     * The defaults (same bank, same city, sub-business type "pay", no use text) lead to the
     * company transfer. Passing individual = true changes both the payee name and the individual
     * flag.
     */
    static PaymentInfo payment(String serial, String amount, String payee, boolean individual) {
        PaymentInfo p = new PaymentInfo();
        p.setDetailSeqId(serial);
        p.setAccNo(ACC);
        p.setAccName("民生直联测试公司");
        p.setAccCity("上海");
        p.setIncomeAccNo(payee);
        p.setIncomeAccName(individual ? "张三" : "收款公司");
        p.setIncomeBankName("中国民生银行");
        p.setIncomeCity("上海");
        p.setAmount(new BigDecimal(amount));
        p.setCurrency("CNY");
        p.setSubBizType("pay");
        p.setExplanation("货款");
        p.setSameBank(true);
        p.setSameCity(true);
        p.setIndividual(individual);
        return p;
    }

    static List<PaymentInfo> pay(String batch, PaymentInfo p) {
        // The header takes the payer account of the payment, so a payment from SUB is also sent
        // under SUB.
        PayRequest r = req(new PayRequest(), "pay", p.getAccNo());
        r.getBody().setBatchSeqId(batch);
        r.getBody().setPaymentInfos(List.of(p));
        return EBTestSupport.call(new PayMethod(), r).getBody().getPaymentInfos();
    }

    static List<PaymentInfo> query(String batch) {
        return query(batch, ACC);
    }

    static List<PaymentInfo> query(String batch, String acc) {
        QueryPayRequest r = req(new QueryPayRequest(), "queryPay", acc);
        r.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), r).getBody().getPaymentInfos();
    }

    @Test
    void companyTransferIsTakenThenFoundSettledAndInTheDetail() {
        // A payment the bank accepts is only SUBMITED at submit time, and the later query is what
        // turns it into SUCCESS.
        assertEquals(PaymentState.SUBMITED.getId(), pay("CMB1", payment("CMD1", "88.80", "600999001", false)).get(0).getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), query("CMB1").get(0).getStatus());
        DetailRequest r = req(new DetailRequest(), "detail");
        // 59 days back through today is 60 calendar days, which matches the 60 credits counted
        // below.
        r.getBody().setStartDate(LocalDate.now().minusDays(59));
        r.getBody().setEndDate(LocalDate.now());
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), r).getBody().getDetails();
        // one credit a day over 60 days (two pages of 50) and today's settled transfers out
        assertEquals(60, details.stream().filter(d -> d.getCreditAmount().signum() > 0).count());
        // compareTo ignores scale, so a debit of 88.8 or 88.80 both match.
        assertEquals(true, details.stream().anyMatch(d -> new BigDecimal("88.80").compareTo(d.getDebitAmount()) == 0));
    }

    /** Pays through the pretreatment, checks the pay and query class it chose, and finds the payment settled. */
    static void routed(String batch, PaymentInfo p, String payClass, String queryClass) {
        List<PaymentInfo> sent = pay(batch, p);
        assertEquals(PaymentState.SUBMITED.getId(), sent.get(0).getStatus());
        // getImplClassName and getQueryImplClassName record which pay and which query class the
        // pretreatment picked for this payment.
        assertEquals(PKG + payClass, sent.get(0).getImplClassName());
        assertEquals(PKG + queryClass, sent.get(0).getQueryImplClassName());
        // The query is sent under the payment's own account, which matters for the SUB case.
        assertEquals(PaymentState.SUCCESS.getId(), query(batch, p.getAccNo()).get(0).getStatus());
    }

    @Test
    void individualSameBankGoesAsCostReimbursement() {
        // An individual payee at the same bank goes to the inner individual classes.
        routed("CMB2", payment("CMD2", "66.00", "621000111", true), "individual.inner.PaymentImpl", "individual.inner.QueryPayImpl");
    }

    @Test
    void individualOtherBankGoesAsSingleTransfer() {
        PaymentInfo p = payment("CMD4", "77.00", "622000222", true);
        // Clearing sameBank together with a different payee bank name sends the individual payment
        // to the plain individual classes instead of the inner ones.
        p.setSameBank(false);
        p.setIncomeBankName("招商银行");
        routed("CMB4", p, "individual.PaymentImpl", "individual.QueryPayImpl");
    }

    @Test
    void subAccountIndividualGoesAsCostReimbursementGroup() {
        PaymentInfo p = payment("CMD5", "55.00", "622000333", true);
        // Paying from SUB takes precedence: although sameBank is false, the payment routes to the
        // sub group classes.
        p.setAccNo(SUB);
        p.setSameBank(false);
        routed("CMB5", p, "individual.sub.PaymentImpl", "individual.sub.QueryPayImpl");
    }

    @Test
    void sameBankSalaryGoesAsBatchCostReimbursement() {
        PaymentInfo p = payment("CMD6", "3000.00", "621000444", false);
        // A company payee with use "工资" is enough to pick the salary batch.
        p.setUseCn("工资");
        routed("CMB6", p, "batch.salary.PaymentImpl", "batch.salary.QueryPayImpl");
    }

    /** A same-bank salary item whose use is neither salary nor reimbursement goes by match: the salary batch, not cost reimbursement. */
    @Test
    void sameBankSalaryWithoutSalaryUseGoesAsSalaryBatch() {
        PaymentInfo p = payment("CMD7", "1200.00", "621000555", true);
        // Routing here comes from the sub-business type "pay_for_salary", since the use text is
        // neither salary nor reimbursement.
        p.setSubBizType("pay_for_salary");
        p.setUseCn("劳务费");
        routed("CMB7", p, "batch.salary.PaymentImpl", "batch.salary.QueryPayImpl");
    }

    @Test
    void refusalAtSubmitIsAFailure() {
        // no payee account: the bank answers 10109, which the connector maps to FAIL
        assertEquals(PaymentState.FAIL.getId(), pay("CMB3", payment("CMD3", "1.00", "", false)).get(0).getStatus());
    }
}
