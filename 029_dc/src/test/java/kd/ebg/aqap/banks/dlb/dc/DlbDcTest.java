/*
 * Tests the DLB_DC payment status query end to end against a bank front started once for the
 * class. setUp registers a TCP login on the front's port, the front's proxy port, the corporate
 * number and one account. Each payment test saves SUBMITED PaymentInfo rows through kept, has BANK
 * hold a matching result or none, then runs QueryPayMethod through query and checks the state the
 * gateway assigns. Batch ids end in System.nanoTime, so each test gets its own batch in the shared
 * repository and front. proxyUploadThenDownload instead sets an EBContext itself and sends a file
 * through ProxyUpload and back through ProxyDownload.
 */
package kd.ebg.aqap.banks.dlb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.banks.dlb.dc.service.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.salary.SalaryQueryPayImpl;
import kd.ebg.aqap.banks.dlb.dc.service.proxy.ProxyDownload;
import kd.ebg.aqap.banks.dlb.dc.service.proxy.ProxyUpload;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.dlb.DlbFrontStandIn;

/** DLB_DC payment status queries (416B3011, 416B200201 inline and as a proxy file) for payments the bank received earlier. */
class DlbDcTest {

    static final String CUSTOM = "bank1-029";
    static final String LOGIN = "9029";
    static final String ACC = "800000002900001";
    static final DlbFrontStandIn BANK = new DlbFrontStandIn();

    @BeforeAll
    static void setUp() throws Exception {
        // The front is started before the login is saved, because the login takes BANK.port(); its
        // files go to a new temporary directory on each run.
        BANK.fileDir(Files.createTempDirectory("dlb-front")).start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "DLB_DC", BANK.port(), "TCP");
        // The proxy file path uses a second port of the front, stored as the login property
        // frontProxy_Port.
        EBTestSupport.saveBankProperty(LOGIN, "frontProxy_Port", String.valueOf(BANK.proxyPort()), null);
        // DLB_DC_Packer reads cmsCorpNo into the head's cms_corp_no; if the key were unset, it
        // would send an empty string.
        EBTestSupport.saveBankProperty(LOGIN, "cmsCorpNo", "DLB0029", null);
        EBTestSupport.saveAccount(ACC, "大连测试企业", "CNY", CUSTOM, "DLB_DC", LOGIN);
    }

    /** Submitted payments kept by the gateway (one batch, package id = batch), n payees of the given amount. */
    static List<PaymentInfo> kept(String batch, Class<?> queryClass, int n, String amount) {
        List<PaymentInfo> infos = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            PaymentInfo info = new PaymentInfo();
            info.setCustomId(CUSTOM);
            info.setAccNo(ACC);
            // Payee accounts are numbered by position, so payee 0 gets "622848000", the account
            // individualPaymentIsSuccess hands to BANK.payment.
            info.setIncomeAccNo("62284800" + i);
            info.setIncomeAccName("员工" + i);
            info.setAmount(new BigDecimal(amount));
            info.setCurrency("CNY");
            info.setBatchSeqId(batch);
            // Detail ids are batch + "-" + index, e.g. "S123-0" and "S123-1", one per payee, while
            // package id and bank batch id both equal the batch.
            info.setDetailSeqId(batch + "-" + i);
            info.setPackageId(batch);
            info.setBankBatchSeqId(batch);
            info.setQueryImplClassName(queryClass.getName());
            info.setStatus(PaymentState.SUBMITED.getId());
            info.setSubmitSuccessTime(LocalDateTime.now());
            infos.add(info);
        }
        return infos;
    }

    static List<PaymentInfo> query(String batchSeqId) {
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(EBTestSupport.header(CUSTOM, "queryPay", "queryPay", ACC, "CNY"));
        request.getBody().setBatchSeqId(batchSeqId);
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos();
    }

    static List<PaymentInfo> salary(int n, String amount) {
        // The "S" prefix marks salary batches, as "I" marks individual ones.
        String batch = "S" + System.nanoTime();
        List<PaymentInfo> infos = kept(batch, SalaryQueryPayImpl.class, n, amount);
        // Only the first payment carries the bank serial, "BK" + batch, which is the same serial
        // passed to BANK.salary below.
        PaymentInfoSysFiled.set(infos.get(0), "serial_no", "BK" + batch);
        PaymentInfoRepository.save(infos);
        List<String[]> rows = new ArrayList<>();
        for (PaymentInfo info : infos) {
            rows.add(new String[]{info.getIncomeAccNo(), info.getIncomeAccName(), amount});
        }
        // Each row gives BANK a payee's account, name and amount, in the same order as the saved
        // payments.
        BANK.salary("BK" + batch, batch, batch, ACC, rows);
        return query(batch);
    }

    @Test
    void individualPaymentIsSuccess() {
        String batch = "I" + System.nanoTime();
        PaymentInfoRepository.save(kept(batch, IndividualQueryPayImpl.class, 1, "66.00"));
        BANK.payment(batch, ACC, "622848000", "员工0", new BigDecimal("66.00"));
        assertEquals(PaymentState.SUCCESS.getId(), query(batch).get(0).getStatus());
    }

    @Test
    void salaryResultsInline() {
        // Two payees of 100.00 each; the second is checked, so the test covers more than the first
        // row.
        List<PaymentInfo> after = salary(2, "100.00");
        assertEquals(PaymentState.SUCCESS.getId(), after.get(1).getStatus());
    }

    @Test
    void salaryResultsFromProxyFileAndFailOverBalance() {
        // Twelve payees of 120000.00, 1440000.00 in all; the first is expected to succeed and the
        // twelfth, the last row, to fail.
        List<PaymentInfo> after = salary(12, "120000.00");
        assertEquals(PaymentState.SUCCESS.getId(), after.get(0).getStatus());
        assertEquals(PaymentState.FAIL.getId(), after.get(11).getStatus());
    }

    @Test
    void proxyUploadThenDownload() {
        // ProxyUpload and ProxyDownload are called directly rather than through a method, so the
        // test sets the request context itself and removes it in finally.
        EBContext.setContext(EBTestSupport.context(EBTestSupport.header(CUSTOM, "pay", "pay", ACC, "CNY")));
        try {
            // The file name carries the login, giving "up-9029.txt"; the download must return
            // exactly the uploaded text.
            new ProxyUpload("工资明细|100.00").doBiz("up-" + LOGIN + ".txt");
            assertEquals("工资明细|100.00", new ProxyDownload().doBiz("up-" + LOGIN + ".txt"));
        } finally {
            EBContext.destroy();
        }
    }

    @Test
    void unknownSerialIsUnknownWithBankCode() {
        String batch = "I" + System.nanoTime();
        // BANK is told nothing about this batch, so the query finds no serial and the bank status
        // is expected to be "1_" followed by NOT_FOUND.
        PaymentInfoRepository.save(kept(batch, IndividualQueryPayImpl.class, 1, "1.00"));
        PaymentInfo after = query(batch).get(0);
        assertEquals(PaymentState.UNKNOWN.getId(), after.getStatus());
        assertEquals("1_" + DlbFrontStandIn.NOT_FOUND, after.getBankStatus());
    }
}
