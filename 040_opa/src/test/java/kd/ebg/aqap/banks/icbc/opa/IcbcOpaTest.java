/*
 * Starts the ICBC gateway once with a freshly generated RSA app key, then saves a bank login, its
 * properties, two key files and two accounts. Each test builds framework requests and runs them
 * through EBTestSupport.call. Balances and details are checked against IcbcLedger amounts, and
 * payments and financing against the states their queries return. All tests share the static
 * gateway and login, so start must finish before any of them runs. Each payment or financing test
 * submits first and then queries with the same batch sequence id.
 */
package kd.ebg.aqap.banks.icbc.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.business.financing.method.BuyFinancingMethod;
import kd.ebg.aqap.business.financing.method.FinancingRequest;
import kd.ebg.aqap.business.financing.method.QueryBuyFinancingMethod;
import kd.ebg.aqap.business.financing.method.QueryRedeemFinancingMethod;
import kd.ebg.aqap.business.financing.method.RedeemFinancingMethod;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.icbc.IcbcLedger;
import stubs.banks.icbc.IcbcOpaStandIn;

/** ICBC_OPA jobs behind the licence against the ICBC API gateway stand-in (RSA2-signed calls), then the connector's rules. */
class IcbcOpaTest {

    /**
     * CUSTOM and LOGIN hold the same text, but they fill different fields: header uses CUSTOM,
     * while the login, properties and cert rows use LOGIN.
     */
    static final String CUSTOM = "t-icbc-opa";
    static final String LOGIN = "t-icbc-opa";
    /**
     * ACC is used by the balance, detail and financing tests, and PAY only by the payment tests.
     */
    static final String ACC = "0200000000000000101";
    static final String PAY = "0200000000000000102";
    /**
     * Set once in start and stopped in stop, so every test talks to the same gateway instance.
     */
    static IcbcOpaStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // A new 2048-bit key pair is made on each run. The public half is registered with the
        // gateway under the app id, and the private half is saved as the login's private_key, so
        // RSA2 signatures made with it can be checked by the gateway.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair app = generator.generateKeyPair();
        bank = new IcbcOpaStandIn();
        bank.registerApp("10000000000000001", Base64.getEncoder().encodeToString(app.getPublic().getEncoded()));
        // The port is read back through bank.port() after start, so the login and exchangePort
        // point at wherever the gateway listens.
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "ICBC_OPA", bank.port(), "HTTP");
        EBTestSupport.saveBankProperty(LOGIN, "exchangePort", String.valueOf(bank.port()), null);
        EBTestSupport.saveBankProperty(LOGIN, "exchangeProtocol", "HTTP", null);
        // This appId must equal the id passed to registerApp above, or the gateway cannot find the
        // key to verify with.
        EBTestSupport.saveBankProperty(LOGIN, "appId", "10000000000000001", null);
        EBTestSupport.saveBankProperty(LOGIN, "signType", "RSA2", null);
        EBTestSupport.saveBankProperty(LOGIN, "cis", "020090000000001", null);
        EBTestSupport.saveBankProperty(LOGIN, "cer_name", "t.y.0200", null);
        cert("private_key", Base64.getEncoder().encodeToString(app.getPrivate().getEncoded()));
        // public_key holds the gateway's own key, not the app's public key.
        cert("public_key", bank.gatewayPublicKey());
        EBTestSupport.saveAccount(ACC, "ICBC Test Co.", "CNY", CUSTOM, "ICBC_OPA", LOGIN);
        EBTestSupport.saveAccount(PAY, "ICBC Test Co.", "CNY", CUSTOM, "ICBC_OPA", LOGIN);
    }

    /** A key file uploaded for the login item (ebg_user_cert, stored as Base64 of the file). */
    static void cert(String configId, String keyText) {
        // The stored filecontent is the key text, which is already Base64, encoded to Base64 again
        // as UTF-8 bytes.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("ebg_user_cert");
        row.set("bankloginid", LOGIN);
        row.set("configid", configId);
        row.set("customid", CUSTOM);
        row.set("certid", configId);
        row.set("filename", configId + ".txt");
        row.set("filecontent", Base64.getEncoder().encodeToString(keyText.getBytes(StandardCharsets.UTF_8)));
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    /**
     * subBizType is null for balance, detail and the queries. Only pay requests set it, to pick
     * company, salary or overseas payment.
     */
    static BankHeader header(String bizType, String subBizType, String accNo) {
        BankHeader h = new BankHeader();
        h.setCustomId(CUSTOM);
        h.setBizType(bizType);
        h.setSubBizType(subBizType);
        h.setAccNo(accNo);
        h.setCurrency("CNY");
        h.setRequestTime(System.currentTimeMillis());
        return h;
    }

    /**
     * Passing null for both dates asks for today's balance, as todayBalance does. Two dates ask
     * for history balances over that range.
     */
    static List<BalanceInfo> balance(String accNo, LocalDate start, LocalDate end) {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance", null, accNo));
        BalanceRequest.Body body = new BalanceRequest.Body();
        body.setAccNos(Collections.singletonList(accNo));
        body.setStartDate(start);
        body.setEndDate(end);
        request.setBody(body);
        return EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
    }

    @Test
    void todayBalance() {
        List<BalanceInfo> balances = balance(ACC, null, null);
        assertEquals(1, balances.size());
        // Ledger amounts carry two implied decimals, so movePointLeft(2) turns 32100 into 321.00.
        // compareTo ignores scale, so 321.00 equals 321.000.
        assertEquals(0, new BigDecimal(new IcbcLedger().balanceNow(ACC)).movePointLeft(2).compareTo(balances.get(0).getCurrentBalance()));
    }

    @Test
    void historyBalance() {
        LocalDate end = LocalDate.now().minusDays(1);
        // The range runs from two days ago to yesterday, giving two balances. The test expects
        // them in date order, so index 1 belongs to end.
        List<BalanceInfo> balances = balance(ACC, end.minusDays(1), end);
        assertEquals(2, balances.size());
        assertEquals(0, new BigDecimal(new IcbcLedger().balanceEndOf(ACC, end)).movePointLeft(2).compareTo(balances.get(1).getCurrentBalance()));
    }

    /** 12 days are 12 movements: two pages of the gateway's qhisd. */
    @Test
    void detailOverPages() {
        // end is yesterday and the start is end minus 11, so the range holds 12 days. For example,
        // ending on the 20th starts on the 9th, giving 12 details with end's credit last.
        LocalDate end = LocalDate.now().minusDays(1);
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail", null, ACC));
        DetailRequest.Body body = new DetailRequest.Body();
        body.setStartDate(end.minusDays(11));
        body.setEndDate(end);
        request.setBody(body);
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
        assertEquals(12, details.size());
        assertEquals(0, new BigDecimal(IcbcLedger.dailyCredit(ACC, end)).movePointLeft(2).compareTo(details.get(11).getCreditAmount()));
    }

    static PaymentInfo payAndQuery(String subBizType, String amount) {
        // Defaults the payee country to HK. Only overseaPaymentWithoutPayeeCountry passes null.
        return payAndQuery(subBizType, amount, "HK");
    }

    static PaymentInfo payAndQuery(String subBizType, String amount, String incomeCountry) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(PAY);
        info.setAccName("ICBC Test Co.");
        info.setIncomeAccNo("6222020200000009");
        info.setIncomeAccName("Payee");
        info.setIncomeBankName("中国工商银行");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setSameBank(true);
        info.setUrgent(false);
        info.setMerge(false);
        info.setUseCode("-1");
        info.setUseCn("工资");
        info.setExplanation("test");
        info.setIncomeCountry(incomeCountry);
        PayRequest request = new PayRequest();
        request.setHeader(header("pay", subBizType, PAY));
        PayRequest.Body body = new PayRequest.Body();
        // nanoTime keeps the batch id unique across calls and runs. The query below finds the
        // payment by this same id.
        body.setBatchSeqId("OB" + System.nanoTime());
        body.setPaymentInfos(Collections.singletonList(info));
        request.setBody(body);
        PaymentInfo sent = EBTestSupport.call(new PayMethod(), request).getBody().getPaymentInfos().get(0);
        // The pay call alone only reaches SUBMITED, and the final state comes from the query that
        // follows.
        assertEquals(PaymentState.SUBMITED.getId(), sent.getStatus().intValue());
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", null, PAY));
        QueryPayRequest.Body qbody = new QueryPayRequest.Body();
        qbody.setBatchSeqId(body.getBatchSeqId());
        query.setBody(qbody);
        return EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
    }

    @Test
    void companyPaymentAndQuery() {
        // subBizType pay takes the company payment path, and pay_for_salary below takes the salary
        // path.
        assertEquals(PaymentState.SUCCESS.getId(), payAndQuery("pay", "321.00").getStatus().intValue());
    }

    @Test
    void salaryPaymentAndQuery() {
        assertEquals(PaymentState.SUCCESS.getId(), payAndQuery("pay_for_salary", "45.60").getStatus().intValue());
    }

    /** The gateway refuses a payment the balance does not cover: result 6, B1004. */
    @Test
    void paymentRefused() {
        PaymentInfo failed = payAndQuery("pay", "99999999.00");
        assertEquals(PaymentState.FAIL.getId(), failed.getStatus().intValue());
        assertEquals("6", failed.getBankStatus());
    }

    /** Global cash management: GLOBALPAY, found by QGLBPAY. */
    @Test
    void overseaPaymentAndQuery() {
        // overseaPay takes the global cash management path: GLOBALPAY to submit, QGLBPAY to query.
        assertEquals(PaymentState.SUCCESS.getId(), payAndQuery("overseaPay", "77.00").getStatus().intValue());
    }

    /** A payee country that is not given is left out of GLOBALPAY; the payment still goes. */
    @Test
    void overseaPaymentWithoutPayeeCountry() {
        assertEquals(PaymentState.SUCCESS.getId(), payAndQuery("overseaPay", "12.00", null).getStatus().intValue());
    }

    /**
     * Covers only redeem and its query. Buy has a different bizType and method and is built inline
     * in buyFinancingAndQuery.
     */
    static FinancingInfo financing(boolean query, FinancingInfo info) {
        FinancingRequest request = new FinancingRequest();
        request.setHeader(header(query ? "queryRedeemFinancing" : "redeemFinancing", null, ACC));
        request.getBody().setBatchSeqId(info.getBatchSeqId());
        request.getBody().setInfos(Collections.singletonList(info));
        return (query ? EBTestSupport.call(new QueryRedeemFinancingMethod(), request)
                : EBTestSupport.call(new RedeemFinancingMethod(), request)).getBody().getInfos().get(0);
    }

    /** Redeem, found by its query; an instruction the bank never had leaves the state. */
    @Test
    void redeemFinancingAndQuery() {
        FinancingInfo info = new FinancingInfo();
        info.setAccNo(ACC);
        info.setAccName("ICBC Test Co.");
        info.setCurrency("CNY");
        info.setProductCode("BBXJ01");
        info.setNumber("1000");
        // Unique detail and batch ids keep repeated runs from hitting an instruction the gateway
        // already holds.
        info.setDetailBizNo("RD" + System.nanoTime());
        info.setBatchSeqId("RB" + System.nanoTime());
        assertEquals(FinancingState.SUBMITED.getId(), financing(false, info).getStatus().intValue());
        assertEquals(FinancingState.SUCCESS.getId(), financing(true, info).getStatus().intValue());
        // A batch id the gateway never saw must not change the state the earlier query set, so
        // SUCCESS is expected again.
        info.setBatchSeqId("NEVER" + System.nanoTime());
        assertEquals(FinancingState.SUCCESS.getId(), financing(true, info).getStatus().intValue(), "an unknown instruction leaves the state");
    }

    /** Buy (buyFinancing), found by its query (queryBuyFinancing). */
    @Test
    void buyFinancingAndQuery() {
        // No accNo is set on the info. The account comes only from the header's ACC.
        FinancingInfo info = new FinancingInfo();
        info.setAccName("ICBC Test Co.");
        info.setCurrency("CNY");
        info.setProductCode("BBXJ01");
        info.setAmount("500.00");
        info.setDetailBizNo("BD" + System.nanoTime());
        FinancingRequest request = new FinancingRequest();
        request.setHeader(header("buyFinancing", null, ACC));
        request.getBody().setBatchSeqId("BB" + System.nanoTime());
        request.getBody().setInfos(Collections.singletonList(info));
        assertEquals(FinancingState.SUBMITED.getId(), EBTestSupport.call(new BuyFinancingMethod(), request).getBody().getInfos().get(0).getStatus());
        // The same request object, batch id and info are reused, and only bizType changes, so the
        // query asks about the purchase just submitted.
        request.getHeader().setBizType("queryBuyFinancing");
        assertEquals(FinancingState.SUCCESS.getId(), EBTestSupport.call(new QueryBuyFinancingMethod(), request).getBody().getInfos().get(0).getStatus());
    }
}
