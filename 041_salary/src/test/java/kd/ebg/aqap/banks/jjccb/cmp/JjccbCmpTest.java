/*
 * Tests QueryPayImpl end to end against one front started for the class. setUp registers a GBK
 * login with its file-proxy port and one account. batch stores SUBMITED payment rows and can also
 * hand the same payees to the front. query asks for a batch's results through QueryPayMethod. Each
 * test makes its own batch, so the tests share the front and account but not any rows.
 */
package kd.ebg.aqap.banks.jjccb.cmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.banks.jjccb.cmp.services.payment.salary.QueryPayImpl;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.jjccb.JjccbFrontStandIn;

/** JJCCB_CMP salary result query (200100 then 200201, inline or as a proxy file) for batches the bank received earlier. */
class JjccbCmpTest {

    static final String CUSTOM = "bank1-041";
    static final String LOGIN = "9041";
    static final String ACC = "360000004100001";
    static final JjccbFrontStandIn BANK = new JjccbFrontStandIn();

    @BeforeAll
    static void setUp() throws Exception {
        // start(0) binds free ports, and port() and proxyPort() read them back, so this must run
        // before the login and frontProxy_Port are saved.
        BANK.fileDir(Files.createTempDirectory("jjccb-front")).start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "JJCCB_CMP", BANK.port(), "TCP");
        EBTestSupport.saveBankProperty(LOGIN, "charset", "GBK", null);
        EBTestSupport.saveBankProperty(LOGIN, "frontProxy_Port", String.valueOf(BANK.proxyPort()), null);
        EBTestSupport.saveAccount(ACC, "九江测试企业", "CNY", CUSTOM, "JJCCB_CMP", LOGIN);
    }

    /** A salary batch of n payees kept by the gateway; when sent, the bank received it too. */
    static String batch(int n, String amount, boolean sent) {
        // nanoTime keeps the gateway batch id, and every id derived from it, distinct across
        // tests.
        String batch = "P" + System.nanoTime();
        List<PaymentInfo> infos = new ArrayList<>();
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            PaymentInfo info = new PaymentInfo();
            info.setCustomId(CUSTOM);
            info.setAccNo(ACC);
            info.setIncomeAccNo("62158400" + i);
            info.setIncomeAccName("职工" + i);
            info.setAmount(new BigDecimal(amount));
            info.setCurrency("CNY");
            info.setBatchSeqId(batch);
            info.setDetailSeqId(batch + "-" + i);
            info.setPackageId(batch);
            // "BB" plus the batch id is the same bank batch id passed to BANK.salary, which ties
            // the stored rows to the batch on the front.
            info.setBankBatchSeqId("BB" + batch);
            info.setQueryImplClassName(QueryPayImpl.class.getName());
            info.setStatus(PaymentState.SUBMITED.getId());
            info.setSubmitSuccessTime(LocalDateTime.now());
            infos.add(info);
            rows.add(new String[]{info.getIncomeAccNo(), info.getIncomeAccName(), amount});
        }
        PaymentInfoRepository.save(infos);
        if (sent) {
            // Only a sent batch is known to the front, under serial "SN"+batch and bank batch
            // "BB"+batch, with one account, name and amount row per payee.
            BANK.salary("SN" + batch, "BB" + batch, batch, ACC, rows);
        }
        return batch;
    }

    static List<PaymentInfo> query(String batchSeqId) {
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(EBTestSupport.header(CUSTOM, "queryPay", "queryPay", ACC, "CNY"));
        request.getBody().setBatchSeqId(batchSeqId);
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos();
    }

    @Test
    void resultsInline() {
        // get(1) checks that results reach beyond the first payee.
        assertEquals(PaymentState.SUCCESS.getId(), query(batch(2, "800.00", true)).get(1).getStatus());
    }

    @Test
    void resultsFromProxyFileAndFailOverBalance() {
        // Twelve payees at 130000.00 add up to 1,560,000.00. The test expects the first, get(0),
        // to succeed and the last, get(11), to fail.
        List<PaymentInfo> after = query(batch(12, "130000.00", true));
        assertEquals(PaymentState.SUCCESS.getId(), after.get(0).getStatus());
        assertEquals(PaymentState.FAIL.getId(), after.get(11).getStatus());
    }

    @Test
    void batchTheBankNeverGotIsUnknown() {
        // A received batch exists on the front before the unsent one is queried. The unsent batch
        // must end UNKNOWN, not FAIL.
        batch(1, "1.00", true);
        PaymentInfo after = query(batch(1, "1.00", false)).get(0);
        assertEquals(PaymentState.UNKNOWN.getId(), after.getStatus());
    }
}
