/*
 * Runs the BEA_DC balance, detail and payment jobs end to end through EBTestSupport, against a
 * local bank server started once for the class. start saves the login, account and bank property
 * that the jobs look up. The helper methods build requests with a shared header, and each test
 * asserts on what the framework returns. The payment test depends on the KD flag property saved in
 * start, so that setting must stay on for the test to pass.
 */
package kd.ebg.aqap.banks.bea.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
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
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.bea.BeaStandIn;

/** BEA_DC jobs behind the licence against the BEA stand-in; then paging (50 a page) and the fen amounts. */
class BeaDcTest {

    /**
     * The customer, login and account ids link the records saved in start to the headers built
     * below; a header must name the same customer and account.
     */
    static final String CUSTOM = "t-bea";
    static final String LOGIN = "t-bea-login";
    static final String ACC = "8202999900001";
    static BeaStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new BeaStandIn();
        // Port 0 lets the server take any free port. bank.port() then reports the chosen port,
        // which the login record stores.
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "BEA_DC", bank.port(), "HTTP");
        // A second save on the same login id stores GBK as that login's charset.
        DynamicObject gbk = BusinessDataServiceHelper.newDynamicObject("ebg_bank_login");
        gbk.set("id", LOGIN);
        gbk.set("charset", "GBK");
        SaveServiceHelper.save(new DynamicObject[]{gbk});
        EBTestSupport.saveAccount(ACC, "BEA Test Co.", "CNY", CUSTOM, "BEA_DC", LOGIN);
        // Turns on the KD flag. packPay then fills MAK3, which lets the pay test find its payment
        // among the day's details.
        EBTestSupport.saveBankProperty(LOGIN, "bea_dc_isAddKDFlagToPay", "true", null);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType) {
        BankHeader h = new BankHeader();
        h.setCustomId(CUSTOM);
        h.setBizType(bizType);
        // Only the pay job gets the sub-business type "pay"; every other job leaves it null.
        h.setSubBizType("pay".equals(bizType) ? "pay" : null);
        h.setAccNo(ACC);
        h.setCurrency("CNY");
        h.setRequestTime(System.currentTimeMillis());
        return h;
    }

    static List<BalanceInfo> balance(LocalDate start, LocalDate end) {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance"));
        BalanceRequest.Body body = new BalanceRequest.Body();
        body.setStartDate(start);
        body.setEndDate(end);
        request.setBody(body);
        return EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
    }

    static List<DetailInfo> detail(LocalDate start, LocalDate end) {
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail"));
        DetailRequest.Body body = new DetailRequest.Body();
        body.setStartDate(start);
        body.setEndDate(end);
        request.setBody(body);
        return EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
    }

    @Test
    void todayBalanceInYuan() {
        // Null dates ask for today's balance. The test expects one entry whose current balance
        // exceeds the available balance by exactly 100.00, a yuan figure with two decimals.
        List<BalanceInfo> balances = balance(null, null);
        assertEquals(1, balances.size());
        assertEquals(new BigDecimal("100.00"), balances.get(0).getCurrentBalance().subtract(balances.get(0).getAvailableBalance()));
    }

    @Test
    void historyBalanceOneADay() {
        LocalDate end = LocalDate.now().minusDays(1);
        // The range from end minus 2 to end covers three days inclusive, so one balance a day
        // gives 3.
        assertEquals(3, balance(end.minusDays(2), end).size());
    }

    @Test
    void detailPagesOf50() {
        LocalDate end = LocalDate.now().minusDays(1);
        // The range from end minus 19 to end covers 20 days. The 60 expected records need two
        // detail pages, 50 and then 10. The distinct count shows that the second page repeats no
        // record of the first.
        List<DetailInfo> details = detail(end.minusDays(19), end);
        assertEquals(60, details.size());
        assertEquals(60, details.stream().map(DetailInfo::getJsonMap).distinct().count());
    }

    @Test
    void payThenQueryThenDetailCarriesKdFlag() {
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay"));
        PayRequest.Body body = new PayRequest.Body();
        body.setBatchSeqId("BEB1");
        // BE2 pays to the paying account itself. The test expects that payment to fail, while BE1
        // is only submitted.
        body.setPaymentInfos(new ArrayList<>(List.of(payment("BE1", "6222111122223333"), payment("BE2", ACC))));
        pay.setBody(body);
        List<PaymentInfo> paid = EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos();
        assertEquals(PaymentState.SUBMITED.getId(), paid.get(0).getStatus().intValue());
        assertEquals(PaymentState.FAIL.getId(), paid.get(1).getStatus().intValue());

        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay"));
        QueryPayRequest.Body qb = new QueryPayRequest.Body();
        qb.setBatchSeqId("BEB1");
        query.setBody(qb);
        // The query runs by batch, and the result for BE1 is picked out by its detail sequence.
        PaymentInfo first = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().stream()
                .filter(p -> "BE1".equals(p.getDetailSeqId())).findFirst().orElseThrow();
        assertEquals(PaymentState.SUCCESS.getId(), first.getStatus().intValue());
        // A record in today's details must carry the payment's bank detail serial. It comes back
        // through MAK3 because start turned on the KD flag.
        assertTrue(detail(LocalDate.now(), LocalDate.now()).stream()
                .anyMatch(d -> first.getBankDetailSeqID().equals(d.getPayBankDetailSeqID())));
    }

    /**
     * Builds one 12.34 CNY payment from ACC, which packPay sends as 1234 fen.
     */
    static PaymentInfo payment(String detailSeq, String payee) {
        PaymentInfo info = new PaymentInfo();
        info.setDetailSeqId(detailSeq);
        info.setAccNo(ACC);
        info.setAccName("BEA Test Co.");
        info.setIncomeAccNo(payee);
        info.setIncomeAccName("Payee Ltd");
        info.setIncomeBankName("BEA Shanghai");
        info.setAmount(new BigDecimal("12.34"));
        info.setCurrency("CNY");
        info.setSubBizType("pay");
        info.setExplanation("fee");
        return info;
    }
}
