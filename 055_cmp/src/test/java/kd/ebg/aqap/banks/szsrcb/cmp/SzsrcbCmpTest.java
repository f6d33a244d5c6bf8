/*
 * Runs the SZSRCB_CMP balance, detail, transfer and transfer-query paths end to end over TCP
 * against a local SzsrcbCmpStandIn server. start registers a TCP login with charset GBK and one
 * account before the tests, and stop shuts the server down afterwards. Each test builds framework
 * requests through header and calls the methods via EBTestSupport.call. A payment therefore passes
 * through PretreatmentImpl, a transfer class, Common.parsePay and TransferQueryImpl.
 */
package kd.ebg.aqap.banks.szsrcb.cmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.banks.szsrcb.cmp.services.payment.TransferQueryImpl;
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

import stubs.banks.szsrcb.SzsrcbCmpStandIn;

class SzsrcbCmpTest {

    static final String CUSTOM = "bank5-szsrcb";
    static final String ACC = "000123456789012";
    /**
     * Shared by all tests; set in start and stopped in stop.
     */
    static SzsrcbCmpStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = (SzsrcbCmpStandIn) new SzsrcbCmpStandIn().start(0);
        EBTestSupport.saveBankLogin("szsrcb-test", CUSTOM, "SZSRCB_CMP", bank.port(), "TCP");
        // GBK is the same value as Constants.ENCODING.
        EBTestSupport.saveBankProperty("szsrcb-test", "charset", "GBK", null);
        EBTestSupport.saveAccount(ACC, "深圳测试", "CNY", CUSTOM, "SZSRCB_CMP", "szsrcb-test");
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType) {
        return EBTestSupport.header(CUSTOM, bizType, "pay", ACC, "CNY");
    }

    static List<DetailInfo> detail(LocalDate start, LocalDate end) {
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail"));
        request.getBody().setStartDate(start);
        request.getBody().setEndDate(end);
        return EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
    }

    @Test
    void historyAndTodayDetail() {
        // Two days ending two days ago give six records. The third record's debit is dayOfMonth *
        // 40 + 3, so a day on the 7th expects 283.00.
        LocalDate day = LocalDate.now().minusDays(3);
        List<DetailInfo> details = detail(day, day.plusDays(1));
        assertEquals(6, details.size());
        assertEquals(new BigDecimal(day.getDayOfMonth() * 40 + 3).setScale(2), details.get(2).getDebitAmount());
        assertEquals("深圳客户1", details.get(0).getOppAccName());
        // The first record carries a transaction time of 09:30 on the queried day.
        assertEquals(day.atTime(9, 30), details.get(0).getTransTime());
        // Null dates ask for today's records, and the server answers with three dated today.
        List<DetailInfo> today = detail(null, null);
        assertEquals(3, today.size());
        assertEquals(LocalDate.now(), today.get(0).getTransDate());
    }

    @Test
    void balanceAndTransfers() {
        BalanceRequest balance = new BalanceRequest();
        balance.setHeader(header("balance"));
        assertEquals(SzsrcbCmpStandIn.balanceOf(ACC),
                EBTestSupport.call(new BalanceMethod(), balance).getBody().getBalances().get(0).getCurrentBalance());
        for (String amount : new String[]{"300.00", "9999999.00"}) {
            PaymentInfo info = new PaymentInfo();
            info.setAccNo(ACC);
            info.setIncomeAccNo("000987654321");
            info.setIncomeAccName("深圳收款方");
            info.setAmount(new BigDecimal(amount));
            info.setCurrency("CNY");
            info.setExplanation("货款");
            // Same bank, so PretreatmentImpl routes the payment to TransferSameBankImpl.
            info.setSameBank(true);
            PayRequest pay = new PayRequest();
            pay.setHeader(header("pay"));
            // nanoTime makes the batch id differ between the two passes, so the query finds the
            // payment of its own pass.
            pay.getBody().setBatchSeqId("SZ" + System.nanoTime());
            pay.getBody().getPaymentInfos().add(info);
            // SUBMITED only shows the bank accepted the request; the real outcome comes from the
            // query below.
            assertEquals(PaymentState.SUBMITED.getId(), EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos().get(0).getStatus());
            QueryPayRequest query = new QueryPayRequest();
            query.setHeader(header("queryPay"));
            query.getBody().setBatchSeqId(pay.getBody().getBatchSeqId());
            PaymentInfo found = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
            // The server settles 300.00 as success and 9999999.00 as failure, which checks both
            // the SUCCESS and FAIL branches of the query parse.
            assertEquals(amount.startsWith("300") ? PaymentState.SUCCESS.getId() : PaymentState.FAIL.getId(), found.getStatus());
        }
    }

    @Test
    void unknownSerialFails() {
        // Saved straight to the repository with a serial the bank does not know, skipping the pay
        // step.
        PaymentInfo lost = new PaymentInfo();
        lost.setAccNo(ACC);
        lost.setBankBatchSeqId("NO-SUCH-SERIAL");
        // TransferQueryImpl.pack formats this time into reqDate, so it must be set.
        lost.setSubmitSuccessTime(java.time.LocalDateTime.now());
        lost.setCustomId(CUSTOM);
        lost.setBankLoginId("szsrcb-test");
        lost.setSubBizType("pay");
        lost.setBatchSeqId("LB" + System.nanoTime());
        lost.setDetailSeqId("LD1");
        lost.setStatus(PaymentState.SUBMITED.getId());
        // Points the query at TransferQueryImpl, the class under test.
        lost.setQueryImplClassName(TransferQueryImpl.class.getName());
        PaymentInfoRepository.save(List.of(lost));
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay"));
        query.getBody().setBatchSeqId(lost.getBatchSeqId());
        lost = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
        // jnlStat N (no such serial) must map to FAIL, and the raw N is kept as the bank status.
        assertEquals(PaymentState.FAIL.getId(), lost.getStatus());
        assertEquals("N", lost.getBankStatus());
    }
}
