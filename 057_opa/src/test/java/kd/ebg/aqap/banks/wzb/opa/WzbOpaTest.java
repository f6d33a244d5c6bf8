/*
 * Runs the WZB_OPA version end to end against a local bank server that is started once for the
 * class. The tests cover balance and dated detail, single and salary payments followed by result
 * queries, an unknown serial, and a login whose signature the server rejects. start() launches the
 * server, makes its certificate trusted and saves two logins under one customer, each bound to its
 * own account, so the account in a request header picks the login. Every call goes through the
 * framework's business methods via EBTestSupport.call.
 */
package kd.ebg.aqap.banks.wzb.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.banks.wzb.opa.services.payment.single.QueryPaymentImpl;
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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.pab.PabOpaStandIn;
import stubs.banks.wzb.SmCrypto;
import stubs.banks.wzb.WzbOpaStandIn;

class WzbOpaTest {

    static final String CUSTOM = "bank5-wzb";
    static final String ACC = "905000120190012345";
    /** An account of a login signing with a key the gateway does not know. */
    static final String FORGED = "905000120190099999";
    /**
     * Private key of the valid login; the server is built with its public key, so signatures made
     * with another key are refused.
     */
    static final String KEY = "5D2C8A1E77F3B9046C1DA2E8F03B5A6C9E8D7F1021B3C4D5E6F708192A3B4C5D";
    static WzbOpaStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 is passed to start; the port the server really listens on is read back through
        // bank.port() when the logins are saved.
        bank = (WzbOpaStandIn) new WzbOpaStandIn(SmCrypto.publicKey(KEY), WzbOpaStandIn.SM4_KEY, WzbOpaStandIn.SM4_IV).start(0);
        // the stand-in's self-signed certificate (PabOpaStandIn's) is the one the connection trusts
        System.setProperty("javax.net.ssl.trustStore", PabOpaStandIn.keyStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PabOpaStandIn.STORE_PASSWORD);
        login("wzb-test", KEY, ACC);
        // The forged login swaps the key's first character for '1', giving a key whose public part
        // the server was never given.
        login("wzb-forged", "1" + KEY.substring(1), FORGED);
    }

    static void login(String id, String key, String accNo) {
        EBTestSupport.saveBankLogin(id, CUSTOM, "WZB_OPA", bank.port(), "HTTPS");
        // Both logins get the same appId, gateway public key, SM4 key and IV; only private_key
        // differs between them.
        for (String[] p : new String[][]{{"appId", "KD-WZB-01"}, {"private_key", key}, {"public_key", WzbOpaStandIn.GATEWAY_PUBLIC_KEY},
                {"sm_key", WzbOpaStandIn.SM4_KEY}, {"sm_vi", WzbOpaStandIn.SM4_IV}}) {
            EBTestSupport.saveBankProperty(id, p[0], p[1], null);
        }
        // Binding the account to the login id is what lets a header naming this account select
        // this login.
        EBTestSupport.saveAccount(accNo, "温州测试", "CNY", CUSTOM, "WZB_OPA", id);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType, String subBizType, String accNo) {
        return EBTestSupport.header(CUSTOM, bizType, subBizType, accNo, "CNY");
    }

    static PaymentInfo payment(String name, String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(ACC);
        info.setAccName("温州测试");
        info.setIncomeAccNo("6230910012");
        info.setIncomeAccName(name);
        info.setIncomeBankName("温州银行");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("款项");
        return info;
    }

    static List<PaymentInfo> payAndQuery(String subBizType, PaymentInfo... infos) {
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay", subBizType, ACC));
        // A nanoTime-based batch id keeps the batches of separate calls and tests apart.
        pay.getBody().setBatchSeqId("WZ" + System.nanoTime());
        pay.getBody().getPaymentInfos().addAll(List.of(infos));
        // Every payment must come back SUBMITED before the query runs; on failure its status
        // message becomes the assertion message.
        EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos()
                .forEach(paid -> assertEquals(PaymentState.SUBMITED.getId(), paid.getStatus(), paid.getStatusMsg()));
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", subBizType, ACC));
        // The query names only the batch id; the framework finds the saved payments of that batch
        // itself.
        query.getBody().setBatchSeqId(pay.getBody().getBatchSeqId());
        return EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos();
    }

    @Test
    void balanceAndPagedDetail() {
        BalanceRequest balance = new BalanceRequest();
        balance.setHeader(header("balance", null, ACC));
        assertEquals(WzbOpaStandIn.balanceOf(ACC), EBTestSupport.call(new BalanceMethod(), balance).getBody().getBalances().get(0).getCurrentBalance());
        LocalDate begin = LocalDate.now().minusDays(31);
        DetailRequest detail = new DetailRequest();
        detail.setHeader(header("detail", null, ACC));
        detail.getBody().setStartDate(begin);
        // Begin is 31 days back and the end 29 days later, a 30-day range that ends two days
        // before today.
        detail.getBody().setEndDate(begin.plusDays(29));
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), detail).getBody().getDetails();
        // Sixty records over 30 days, so two per day.
        assertEquals(60, details.size());
        // The second record's debit is the begin day-of-month times 90 plus 2; with begin on the
        // 5th that is 452.00.
        assertEquals(new BigDecimal(begin.getDayOfMonth() * 90 + 2).setScale(2), details.get(1).getDebitAmount());
    }

    @Test
    void singleAndBatchPayments() {
        assertEquals(PaymentState.SUCCESS.getId(), payAndQuery("pay", payment("温州供应商", "321.00")).get(0).getStatus());
        // The test expects this large amount to end as FAIL after the query.
        assertEquals(PaymentState.FAIL.getId(), payAndQuery("pay", payment("温州供应商", "99999999.00")).get(0).getStatus());
        List<PaymentInfo> salary = payAndQuery("pay_for_salary", payment("张三", "5000.00"), payment("", "5100.00"));
        // Both salary lines share one bank batch serial, so they went to the bank as a single
        // batch.
        assertEquals(salary.get(0).getBankBatchSeqId(), salary.get(1).getBankBatchSeqId());
        for (PaymentInfo info : salary) {
            // The line with an empty payee name is expected to fail, while the named one succeeds.
            assertEquals(info.getIncomeAccName().isEmpty() ? PaymentState.FAIL.getId() : PaymentState.SUCCESS.getId(), info.getStatus());
        }
    }

    @Test
    void bankErrorsAndForgedSignature() {
        PaymentInfo lost = payment("李四", "1.00");
        // A serial the server does not know, saved straight into the repository so that no payment
        // is ever sent.
        lost.setBankDetailSeqId("NO-SUCH-SERIAL");
        lost.setCustomId(CUSTOM);
        lost.setBankLoginId("wzb-test");
        lost.setSubBizType("pay");
        lost.setBatchSeqId("LB" + System.nanoTime());
        lost.setDetailSeqId("LD1");
        lost.setStatus(PaymentState.SUBMITED.getId());
        // queryImplClassName routes QueryPayMethod to QueryPaymentImpl for this saved record.
        lost.setQueryImplClassName(QueryPaymentImpl.class.getName());
        PaymentInfoRepository.save(List.of(lost));
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", "pay", ACC));
        query.getBody().setBatchSeqId(lost.getBatchSeqId());
        lost = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
        assertEquals(PaymentState.UNKNOWN.getId(), lost.getStatus());
        // The non-success branch of parse keeps the server's NOT_FOUND code as the bank status.
        assertEquals(WzbOpaStandIn.NOT_FOUND, lost.getBankStatus());
        BalanceRequest forged = new BalanceRequest();
        forged.setHeader(header("balance", null, FORGED));
        // The forged login's balance call must throw, and its message must carry BAD_SIGNATURE;
        // String.valueOf keeps a null message from breaking the contains check.
        RuntimeException e = assertThrows(RuntimeException.class, () -> EBTestSupport.call(new BalanceMethod(), forged));
        assertTrue(String.valueOf(e.getMessage()).contains(WzbOpaStandIn.BAD_SIGNATURE), e.getMessage());
    }
}
