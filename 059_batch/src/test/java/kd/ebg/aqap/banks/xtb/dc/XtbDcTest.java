/*
 * Checks OtherBankBatchQueryPayImpl against a local front server. Each test saves a batch of
 * SUBMITED payments straight into the repository and may register it with the server under the
 * bank batch id. It then runs QueryPayMethod on the gateway batch id.
 */
package kd.ebg.aqap.banks.xtb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.banks.xtb.dc.services.payment.otherbank.batch.OtherBankBatchQueryPayImpl;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.xtb.XtbFrontStandIn;

/** XTB_DC other-bank batch payment results (200112 then 200202, inline or as a front file) for batches the bank received earlier. */
class XtbDcTest {

    static final String CUSTOM = "bank1-059";
    static final String LOGIN = "9059";
    static final String ACC = "0800000005900001";
    static final XtbFrontStandIn BANK = new XtbFrontStandIn();

    @BeforeAll
    static void setUp() throws Exception {
        // A fresh folder serves both as the server's file directory and as the login's
        // fileLocalPath, so files the server writes land where IOUtils looks.
        java.nio.file.Path dir = Files.createTempDirectory("xtb-front");
        BANK.fileDir(dir).start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "XTB_DC", BANK.port(), "TCP");
        // Charset GBK for message framing and for reading front files.
        EBTestSupport.saveBankProperty(LOGIN, "charset", "GBK", null);
        EBTestSupport.saveBankProperty(LOGIN, "fileLocalPath", dir.toString(), null);
        EBTestSupport.saveAccount(ACC, "邢台测试企业", "CNY", CUSTOM, "XTB_DC", LOGIN);
    }

    /** An other-bank batch of n payments kept by the gateway; when sent, the bank received it too. */
    static String batch(int n, String amount, boolean sent) {
        // nanoTime keeps each batch id distinct, so no test queries another test's payments.
        String batch = "X" + System.nanoTime();
        List<PaymentInfo> infos = new ArrayList<>();
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            PaymentInfo info = new PaymentInfo();
            info.setCustomId(CUSTOM);
            info.setAccNo(ACC);
            info.setIncomeAccNo("62170000" + i);
            info.setIncomeAccName("供应商" + i);
            info.setAmount(new BigDecimal(amount));
            info.setCurrency("CNY");
            info.setBatchSeqId(batch);
            info.setDetailSeqId(batch + "-" + i);
            // The bank batch id, BB plus the gateway batch id, is the same one handed to
            // BANK.batch, which ties the saved payments to the server's batch.
            info.setBankBatchSeqId("BB" + batch);
            // Names the query class, so QueryPayMethod routes these records to
            // OtherBankBatchQueryPayImpl.
            info.setQueryImplClassName(OtherBankBatchQueryPayImpl.class.getName());
            info.setStatus(PaymentState.SUBMITED.getId());
            info.setRequestTime(LocalDateTime.now());
            infos.add(info);
            // Each row the server receives holds the payee account, payee name, bank name and
            // amount.
            rows.add(new String[]{info.getIncomeAccNo(), info.getIncomeAccName(), "中国银行", amount});
        }
        PaymentInfoRepository.save(infos);
        if (sent) {
            BANK.batch("BB" + batch, ACC, rows);
        }
        return batch;
    }

    static List<PaymentInfo> query(String batchSeqId) {
        QueryPayRequest request = new QueryPayRequest();
        // Uses queryPay as both business type and sub-type.
        request.setHeader(EBTestSupport.header(CUSTOM, "queryPay", "queryPay", ACC, "CNY"));
        request.getBody().setBatchSeqId(batchSeqId);
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos();
    }

    @Test
    void resultsInline() {
        PaymentInfo p = query(batch(2, "45.60", true)).get(1);
        assertEquals(PaymentState.SUCCESS.getId(), p.getStatus(), p.getStatusMsg());
    }

    @Test
    void resultsFromFrontFileAndFailOverBalance() {
        // The test expects the first of twelve 140000.00 payments to succeed and the twelfth to
        // fail.
        List<PaymentInfo> after = query(batch(12, "140000.00", true));
        assertEquals(PaymentState.SUCCESS.getId(), after.get(0).getStatus());
        assertEquals(PaymentState.FAIL.getId(), after.get(11).getStatus());
    }

    @Test
    void batchTheBankNeverGotIsUnknown() {
        // A first batch is sent so the server holds a batch on the account; the second, never
        // sent, must come back UNKNOWN.
        batch(1, "1.00", true);
        PaymentInfo after = query(batch(1, "1.00", false)).get(0);
        assertEquals(PaymentState.UNKNOWN.getId(), after.getStatus());
    }
}
