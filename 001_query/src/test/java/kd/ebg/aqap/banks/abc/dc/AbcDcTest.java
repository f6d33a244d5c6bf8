/*
 * Runs the ABC_DC current/fixed query end to end. setUp gives BANK a temporary folder and saves
 * the same folder as the login's BatchFilePath, so the batch files BANK writes are the ones
 * ResponseFileUtils reads. Each test registers the deposits it needs in BANK, builds a request for
 * one CurAndFixedInfo and calls QueryCurAndFixedMethod. It then checks the status and fields of
 * the returned detail.
 */
package kd.ebg.aqap.banks.abc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.business.currentandfixed.method.CurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.method.QueryCurAndFixedMethod;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.abc.AbcFrontStandIn;

/** ABC_DC current/fixed queries CQRA26 and CQRA28, whose results come in a batch file the front writes. */
class AbcDcTest {

    static final String CUSTOM = "bank1-001";
    static final String LOGIN = "9001";
    /**
     * ACC has 17 digits, so AcntNumberHelper splits it into province code 11 and the 15-digit
     * account 000000000100001.
     */
    static final String ACC = "11000000000100001";
    static final AbcFrontStandIn BANK = new AbcFrontStandIn();

    @BeforeAll
    static void setUp() throws Exception {
        Path dir = Files.createTempDirectory("abc-front");
        // BANK is started with 0, and its actual port is read back with port() when the login is
        // saved, so start must come first.
        BANK.fileDir(dir).start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "ABC_DC", BANK.port(), "TCP");
        EBTestSupport.saveBankProperty(LOGIN, "charset", "GBK", null);
        // Without this folder, ResponseFileUtils throws before any file is opened.
        EBTestSupport.saveBankProperty(LOGIN, "BatchFilePath", dir.toString(), null);
        EBTestSupport.saveAccount(ACC, "农行测试企业", "CNY", CUSTOM, "ABC_DC", LOGIN);
    }

    static CurAndFixedInfo info(String prdSeq, String notifyId) {
        CurAndFixedInfo info = new CurAndFixedInfo();
        info.setAccNo(ACC);
        info.setAccName("农行测试企业");
        info.setCurrency("CNY");
        // nanoTime keeps detail serials apart between tests that share one login and account.
        info.setDetailSeqId("D" + System.nanoTime());
        // The product serial must be the one given to BANK.deposit, because that is what links the
        // query to the registered deposit.
        info.setReqNbrWithTag(prdSeq);
        info.setNotifyId(notifyId);
        info.setTranDate(LocalDateTime.now());
        info.setAcntBankNo("103100000026");
        return info;
    }

    static BankHeader header(String subBiz) {
        return EBTestSupport.header(CUSTOM, "queryCurrentAndFixed", subBiz, ACC, "CNY");
    }

    static CurAndFixedInfo queryCtf(CurAndFixedInfo info) {
        return query("CTF", info);
    }

    static CurAndFixedInfo query(String subBiz, CurAndFixedInfo info) {
        CurAndFixedRequest request = new CurAndFixedRequest();
        request.setHeader(header(subBiz));
        request.getBody().setBatchSeqId("B" + System.nanoTime());
        request.getBody().setCafInfos(List.of(info));
        // Only the first detail is returned, since every request here carries exactly one
        // CurAndFixedInfo.
        return EBTestSupport.call(new QueryCurAndFixedMethod(), request).getBody().getDetails().get(0);
    }

    @Test
    void cqra26FindsTheDepositInTheFile() {
        String prdSeq = "P" + System.nanoTime();
        // Term 12 and rate 1.75 come back in the result: the expected end date is today plus 12
        // months, written yyyyMMdd.
        BANK.deposit(ACC, "CNY", prdSeq, null, new BigDecimal("500000.00"), "1.75", LocalDate.now(), 12);
        CurAndFixedInfo after = queryCtf(info(prdSeq, null));
        assertEquals(CurAndFixedState.SUCCESS.getId(), after.getStatus());
        assertEquals("1.75", after.getRate());
        assertEquals(LocalDate.now().plusMonths(12).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), after.getEndDate());
    }

    @Test
    void queryThatCannotReachTheFrontLeavesTheDepositUnknown() throws Exception {
        int closed;
        // Opening and closing a server socket on port 0 leaves a port that nothing listens on. The
        // query cannot reach the front, and its state is expected to stay UNKNOWN rather than
        // become FAIL.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        EBTestSupport.saveBankLogin("9002", CUSTOM, "ABC_DC", closed, "TCP");
        CurAndFixedRequest request = new CurAndFixedRequest();
        request.setHeader(header("CTF"));
        request.getHeader().setBankVersion("9002");
        request.getBody().setBatchSeqId("B" + System.nanoTime());
        request.getBody().setCafInfos(List.of(info("P" + System.nanoTime(), null)));
        CurAndFixedInfo after = EBTestSupport.call(new QueryCurAndFixedMethod(), request).getBody().getDetails().get(0);
        assertEquals(CurAndFixedState.UNKNOWN.getId(), after.getStatus());
    }

    @Test
    void cqra26UnknownDepositIsTheBankRefusal() {
        // No deposit is registered for this serial, so the bank's NOT_FOUND answer must show in
        // the status message while the state stays UNKNOWN.
        CurAndFixedInfo after = queryCtf(info("P" + System.nanoTime(), null));
        assertEquals(CurAndFixedState.UNKNOWN.getId(), after.getStatus());
        assertTrue(after.getStatusMsg().contains(AbcFrontStandIn.NOT_FOUND));
    }

    @Test
    void cqra28FindsTheNoticeByNotifyId() {
        String prdSeq = "N" + System.nanoTime();
        // A notice deposit has notify id "T" plus the serial and term 0. With sub-business CTA the
        // route picks CQRA28, and the expected end date is today plus seven days.
        BANK.deposit(ACC, "CNY", prdSeq, "T" + prdSeq, new BigDecimal("100000.00"), "1.10", LocalDate.now(), 0);
        CurAndFixedInfo info = query("CTA", info(prdSeq, "T" + prdSeq));
        assertEquals(CurAndFixedState.SUCCESS.getId(), info.getStatus());
        assertEquals(LocalDate.now().plusDays(7).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), info.getEndDate());
    }
}
