/*
 * Runs the SCNX_DC bank version end to end against a ScnxFrontStandIn HTTP server. It covers
 * today's balance, a group subsidiary's payment, a same-bank capital allocation, a thirty-day
 * detail query, and a query for a serial the server does not know. Before any test runs, start
 * stores the bank login, the charset and customer number, the subsidiary flag for CHILD and both
 * accounts. All tests share that one server. Payments go through payAndQuery, which submits a
 * payment and then queries its batch.
 */
package kd.ebg.aqap.banks.scnx.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.banks.scnx.dc.services.payment.group.QueryPayImpl;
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

import stubs.banks.scnx.ScnxFrontStandIn;

class ScnxDcTest {

    static final String CUSTOM = "bank5-scnx";
    static final String ACC = "88270120000012345";
    /** A group subsidiary's account: its payments go through the group's external payment (TC013). */
    static final String CHILD = "88270120000067890";
    /**
     * The one server for the whole class, started in start and stopped in stop; the saved login
     * points at its port.
     */
    static ScnxFrontStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // start is given port 0 and the port actually used is read back through port(), so the
        // login saved next reaches this server.
        bank = (ScnxFrontStandIn) new ScnxFrontStandIn().start(0);
        EBTestSupport.saveBankLogin("scnx-test", CUSTOM, "SCNX_DC", bank.port(), "HTTP");
        EBTestSupport.saveBankProperty("scnx-test", "charset", "GB18030", null);
        EBTestSupport.saveBankProperty("scnx-test", "custom_no", "SC000123", null);
        // The subsidiary flag is keyed to CHILD alone, so CHILD's payments take the group route
        // while ACC's do not; groupPaymentAndItsQuery depends on this.
        EBTestSupport.saveBankProperty("scnx-test", "SCNX_DC_isGroupChildAcnt", "true", CHILD);
        EBTestSupport.saveAccount(ACC, "四川测试", "CNY", CUSTOM, "SCNX_DC", "scnx-test");
        EBTestSupport.saveAccount(CHILD, "四川子公司", "CNY", CUSTOM, "SCNX_DC", "scnx-test");
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType, String subBizType, String accNo) {
        return EBTestSupport.header(CUSTOM, bizType, subBizType, accNo, "CNY");
    }

    static PaymentInfo payment(String accNo, String amount, boolean sameBank) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(accNo);
        info.setAccName("四川测试");
        info.setIncomeAccNo("6214000012345");
        info.setIncomeAccName("成都供应商");
        info.setIncomeBankName("四川农信");
        info.setIncomeCnaps("402651000019");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("货款");
        info.setUseCn("资金下拨");
        info.setSameBank(sameBank);
        return info;
    }

    /**
     * Submits info alone in a batch whose id is built from System.nanoTime, so ids differ between
     * calls, and asserts the reply is SUBMITED. It then queries that same batch with the same
     * sub-business type and returns the single PaymentInfo found.
     */
    static PaymentInfo payAndQuery(String subBizType, PaymentInfo info) {
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay", subBizType, info.getAccNo()));
        pay.getBody().setBatchSeqId("SC" + System.nanoTime());
        pay.getBody().getPaymentInfos().add(info);
        assertEquals(PaymentState.SUBMITED.getId(), EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos().get(0).getStatus());
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", subBizType, info.getAccNo()));
        query.getBody().setBatchSeqId(pay.getBody().getBatchSeqId());
        return EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
    }

    @Test
    void todayBalance() {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance", null, ACC));
        assertEquals(ScnxFrontStandIn.balanceOf(ACC),
                EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances().get(0).getCurrentBalance());
    }

    @Test
    void groupPaymentAndItsQuery() {
        // 2000.00 from CHILD is expected to settle and to have been sent by the group PayImpl;
        // 99999999.00 from the same account is expected to fail.
        PaymentInfo found = payAndQuery("pay", payment(CHILD, "2000.00", false));
        assertEquals(PaymentState.SUCCESS.getId(), found.getStatus());
        assertEquals("kd.ebg.aqap.banks.scnx.dc.services.payment.group.PayImpl", found.getImplClassName());
        assertEquals(PaymentState.FAIL.getId(), payAndQuery("pay", payment(CHILD, "99999999.00", false)).getStatus());
    }

    @Test
    void allocationSameBankAndPagedDetail() {
        PaymentInfo allocated = payAndQuery("pay_for_capital_allocation", payment(ACC, "500.00", true));
        assertEquals(PaymentState.SUCCESS.getId(), allocated.getStatus());
        // The expected class name is derived from QueryPayImpl's package with "group" swapped for
        // "allocation", so it tracks where that package lives.
        assertEquals(QueryPayImpl.class.getPackageName().replace("group", "allocation") + ".AllocationQueryPaymentImpl",
                allocated.getQueryImplClassName());
        assertEquals(PaymentState.SUCCESS.getId(), payAndQuery("pay", payment(ACC, "66.00", true)).getStatus());
        LocalDate begin = LocalDate.now().minusDays(30);
        DetailRequest detail = new DetailRequest();
        detail.setHeader(header("detail", null, ACC));
        detail.getBody().setStartDate(begin);
        detail.getBody().setEndDate(begin.plusDays(29));
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), detail).getBody().getDetails();
        // The range runs from begin to begin plus 29, which is thirty days inclusive. The test
        // expects 60 rows with the 60th dated on the last day, so rows must come back in date
        // order with none dropped.
        assertEquals(60, details.size());
        assertEquals(begin.plusDays(29), details.get(59).getTransDate());
    }

    @Test
    void unknownSerialIsUnknown() {
        // The record is built and saved straight into the repository as SUBMITED, with a bank
        // serial the server never saw, skipping the pay call, so the query works from the saved
        // record alone.
        PaymentInfo lost = payment(CHILD, "1.00", false);
        lost.setBankDetailSeqId("NO-SUCH-FLOW");
        lost.setSubmitSuccessTime(LocalDateTime.now());
        lost.setCustomId(CUSTOM);
        lost.setBankLoginId("scnx-test");
        lost.setSubBizType("pay");
        lost.setBatchSeqId("LB" + System.nanoTime());
        lost.setDetailSeqId("LD1");
        lost.setStatus(PaymentState.SUBMITED.getId());
        // The query method picks the implementation from this saved class name, so the record goes
        // through the group QueryPayImpl.
        lost.setQueryImplClassName(QueryPayImpl.class.getName());
        PaymentInfoRepository.save(List.of(lost));
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", "pay", CHILD));
        query.getBody().setBatchSeqId(lost.getBatchSeqId());
        lost = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
        // An unknown serial must end as UNKNOWN, not FAIL, with the server's NOT_FOUND code kept
        // as the bank status.
        assertEquals(PaymentState.UNKNOWN.getId(), lost.getStatus());
        assertEquals(ScnxFrontStandIn.NOT_FOUND, lost.getBankStatus());
    }
}
