/*
 * Runs the XMB_CMP version against a local bank server that answers over HTTP and serves files
 * from a JUnit temporary folder. The single login points both its address and its frontProxy_Port
 * property at that one server. The tests cover balance and multi-page detail, same-bank,
 * other-bank and allocation transfers, a salary batch, and a proxy file download run outside any
 * business method. A last test queries a saved payment whose serials the bank does not know.
 */
package kd.ebg.aqap.banks.xmb.cmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.banks.xmb.cmp.services.payment.CommonQueryPayImpl;
import kd.ebg.aqap.banks.xmb.cmp.services.proxy.FileDownLoad;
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
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.banks.xmb.XmbCmpStandIn;

class XmbCmpTest {

    static final String CUSTOM = "bank5-xmb";
    static final String ACC = "80120100001234";
    /**
     * Static, so JUnit creates it once before start() and every test shares the folder the server
     * serves.
     */
    @TempDir
    static Path files;
    static XmbCmpStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = (XmbCmpStandIn) new XmbCmpStandIn(files).start(0);
        EBTestSupport.saveBankLogin("xmb-test", CUSTOM, "XMB_CMP", bank.port(), "HTTP");
        // The proxy port is set to the server's own port, so proxy calls such as FileDownLoad
        // reach the same server.
        EBTestSupport.saveBankProperty("xmb-test", "frontProxy_Port", String.valueOf(bank.port()), null);
        EBTestSupport.saveAccount(ACC, "厦门测试", "CNY", CUSTOM, "XMB_CMP", "xmb-test");
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType, String subBizType) {
        return EBTestSupport.header(CUSTOM, bizType, subBizType, ACC, "CNY");
    }

    /**
     * sameBank chooses between the two transfer kinds; the CNAPS code is set on every payee either
     * way.
     */
    static PaymentInfo payment(String amount, String payee, boolean sameBank) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(ACC);
        info.setAccName("厦门测试");
        info.setIncomeAccNo(payee);
        info.setIncomeAccName("收款人" + payee);
        info.setIncomeBankName("厦门银行");
        info.setIncomeCnaps("313393080005");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("款项");
        info.setSameBank(sameBank);
        return info;
    }

    /** Pays in one batch, then asks for the states of the batch. */
    static List<PaymentInfo> payAndQuery(String subBizType, PaymentInfo... infos) {
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay", subBizType));
        pay.getBody().setBatchSeqId("XMB" + System.nanoTime());
        pay.getBody().getPaymentInfos().addAll(List.of(infos));
        // A payment that is not SUBMITED fails here with its status message, before any query is
        // sent.
        for (PaymentInfo paid : EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos()) {
            assertEquals(PaymentState.SUBMITED.getId(), paid.getStatus(), paid.getStatusMsg());
        }
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", subBizType));
        query.getBody().setBatchSeqId(pay.getBody().getBatchSeqId());
        return EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos();
    }

    @Test
    void balanceAndPagedDetail() {
        BalanceRequest balance = new BalanceRequest();
        balance.setHeader(header("balance", null));
        assertEquals(XmbCmpStandIn.balanceOf(ACC),
                EBTestSupport.call(new BalanceMethod(), balance).getBody().getBalances().get(0).getCurrentBalance());
        LocalDate begin = LocalDate.now().minusDays(10);
        DetailRequest detail = new DetailRequest();
        detail.setHeader(header("detail", null));
        detail.getBody().setStartDate(begin);
        // A ten-day range, from begin through begin plus nine.
        detail.getBody().setEndDate(begin.plusDays(9));
        // two records a day for ten days, fifteen a page
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), detail).getBody().getDetails();
        // Twenty records are more than one fifteen-record page, so the result joins at least two
        // pages.
        assertEquals(20, details.size());
        assertEquals(begin.plusDays(9), details.get(19).getTransDate());
        // The first record's credit is the begin day-of-month times 100; begin on the 7th gives
        // 700.00.
        assertEquals(new BigDecimal(begin.getDayOfMonth() * 100).setScale(2), details.get(0).getCreditAmount());
    }

    @Test
    void transfersAndAllocation() {
        // A same-bank 100.00 transfer must succeed and an other-bank 99999999.00 must fail;
        // capital allocation takes the same pay-then-query path.
        assertEquals(PaymentState.SUCCESS.getId(), payAndQuery("pay", payment("100.00", "801201009", true)).get(0).getStatus());
        assertEquals(PaymentState.FAIL.getId(), payAndQuery("pay", payment("99999999.00", "62220211", false)).get(0).getStatus());
        assertEquals(PaymentState.SUCCESS.getId(),
                payAndQuery("pay_for_capital_allocation", payment("50.00", "80120100005678", true)).get(0).getStatus());
    }

    @Test
    void salaryFileThroughProxy() {
        List<PaymentInfo> found = payAndQuery("pay_for_salary", payment("3000.00", "6230001", true), payment("3100.00", "6230002", true));
        assertEquals(2, found.size());
        found.forEach(info -> assertEquals(PaymentState.SUCCESS.getId(), info.getStatus()));
    }

    @Test
    void proxyDownloadAndUnknownSerial() throws Exception {
        // The receipt is written in GBK, and doBiz is expected to return it decoded to the same
        // text.
        Files.write(files.resolve("receipt.txt"), "回单内容".getBytes(Charset.forName("GBK")));
        // The download needs a request context, built here from a queryPay header because no
        // business method supplies one.
        EBContext.setContext(EBTestSupport.context(header("queryPay", "pay")));
        try {
            // the proxy download has no business method: it runs in a context of its own
            assertEquals("回单内容", new FileDownLoad().doBiz("receipt.txt"));
            // A name that is not in the folder must raise a RuntimeException.
            assertThrows(RuntimeException.class, () -> new FileDownLoad().doBiz("missing.txt"));
        } finally {
            // Destroyed in finally so the context cannot leak into the query below or into other
            // tests on this thread.
            EBContext.destroy();
        }
        PaymentInfo lost = payment("1.00", "6230009", true);
        lost.setCustomId(CUSTOM);
        lost.setBankLoginId("xmb-test");
        lost.setSubBizType("pay");
        lost.setBatchSeqId("LB" + System.nanoTime());
        lost.setDetailSeqId("LD1");
        // Both bank serials point to nothing the bank knows, and the record is saved already
        // SUBMITED, so QueryPayMethod queries it through CommonQueryPayImpl without any payment
        // being sent.
        lost.setBankBatchSeqId("NO-SUCH-SERIAL");
        lost.setBankDetailSeqId("NO-SUCH-SERIAL");
        lost.setSubmitSuccessTime(java.time.LocalDateTime.now());
        lost.setStatus(PaymentState.SUBMITED.getId());
        lost.setQueryImplClassName(CommonQueryPayImpl.class.getName());
        PaymentInfoRepository.save(List.of(lost));
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", "pay"));
        query.getBody().setBatchSeqId(lost.getBatchSeqId());
        PaymentInfo found = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
        // the bank's "no such serial" (N) is a failure
        assertEquals(PaymentState.FAIL.getId(), found.getStatus());
        // The bank's own status code is kept as the payment's bank status.
        assertEquals("N", found.getBankStatus());
    }
}
