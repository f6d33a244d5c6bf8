/*
 * Runs the bank's payment, ACK, statement and status jobs end to end against a local SFTP server
 * started once for the class. All tests share that server, its folders under one temporary
 * directory and the saved login, account and bank properties. Each test therefore uses its own
 * serials or accounts. Each scenario runs in the same order: pay or drop files into the server's
 * outbound folder, call runJob to fetch and handle them, then query payments, balances or details
 * through the platform's methods.
 */
package kd.ebg.aqap.banks.citi.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.job.OverseaBizJob;
import kd.ebg.aqap.proxy.oversea.repository.OverseaBalanceRepository;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.aqap.proxy.oversea.utils.OverseaSftpClient;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.banks.citi.CitiStandIn;

/**
 * CITI's jobs behind the licence against its SFTP stand-in: payments by file, the oversea job's
 * run over the bank's folder (ACK, MT940 and MT942 files), the status query, balances and details.
 */
class CitiJobsTest {

    /**
     * The same value serves as the custom id, the login and the key under which the bank
     * properties are saved.
     */
    static final String CUSTOM = "citi";
    static final String ACC = "1770012345";

    @TempDir
    static Path dir;

    static CitiStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // Set before any job runs, so fetched files land under dir/local. The README check relies
        // on this path: local/citi/CITI_DC/download.
        System.setProperty(OverseaFileStorageUtil.ROOT_PROPERTY, dir.resolve("local").toString());
        bank = new CitiStandIn().folder(dir.resolve("sftp"), "kd", "pw", dir.resolve("known_hosts"));
        // Port 0 is passed here; the port the server reports afterwards is the one saved with the
        // login.
        bank.start(0);
        EBTestSupport.saveBankLogin(CUSTOM, CUSTOM, "CITI_DC", bank.port(), "SFTP");
        EBTestSupport.saveAccount(ACC, "KD TEST", "CNY", CUSTOM, "CITI_DC", CUSTOM);
        // pay_file_name KDPAY names uploaded files KDPAY_<batch>.xml. is_need_pgp false leaves
        // them readable as plain text, which the SWIFT test needs. A timeout of 1 is the one hour
        // the first payment test exceeds.
        String[][] properties = {{"sftp_user", "kd"}, {"sftp_password", "pw"}, {"sftp_known_hosts", dir.resolve("known_hosts").toString()},
                {"is_need_pgp", "false"}, {"pay_file_name", "KDPAY"}, {"CITI_DC_PAY_STATE_TIMEOUT", "1"}};
        for (String[] p : properties) {
            EBTestSupport.saveBankProperty(CUSTOM, p[0], p[1], null);
        }
        // Unlike the other properties, the BIC is saved against the account ACC, which is how the
        // packer looks it up by payer account.
        EBTestSupport.saveBankProperty(CUSTOM, "CITI_DC_BICCODE", "CITICNSX", ACC);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    /**
     * Business type and sub type carry the same value; every request is made for account ACC in
     * CNY.
     */
    static BankHeader header(String bizType) {
        BankHeader header = new BankHeader();
        header.setCustomId(CUSTOM);
        header.setBizType(bizType);
        header.setSubBizType(bizType);
        header.setAccNo(ACC);
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());
        return header;
    }

    /**
     * Fee type "2" is neither "1" (DEBT) nor "0" (CRED), so the domestic packer writes ChrgBr SHAR
     * for these payments.
     */
    static PaymentInfo payment(String useCn, String incomeAccNo, String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setUseCN(useCn);
        info.setAccNo(ACC);
        info.setCurrency("CNY");
        info.setAmount(new BigDecimal(amount));
        info.setIncomeAccNo(incomeAccNo);
        info.setIncomeAccName("ACME LTD");
        info.setIncomeBankName("HSBC HK");
        info.setIncomeCountry("HK");
        info.setIncomeAddress("1 QUEEN'S ROAD CENTRAL");
        info.setFeeType("2");
        info.setExplanation("INVOICE 42");
        return info;
    }

    static List<PaymentInfo> pay(PaymentInfo... infos) {
        PayRequest request = new PayRequest();
        request.setHeader(header("pay"));
        request.setBody(new PayRequest.Body());
        request.getBody().setPaymentInfos(new ArrayList<>(List.of(infos)));
        // The returned infos carry the status and the batch and detail serials that the pay call
        // gave each payment; query and the seeded file references rely on those serials.
        return EBTestSupport.call(new PayMethod(), request).getBody().getPaymentInfos();
    }

    static PaymentInfo query(PaymentInfo paid) {
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(header("queryPay"));
        request.setBody(new QueryPayRequest.Body());
        request.getBody().setBatchSeqId(paid.getBatchSeqId());
        request.getBody().setDetailSeqIds(List.of(paid.getDetailSeqId()));
        // The status is asked for by the serials the caller saw, not the bank's. Only the first
        // returned info is used, since one detail serial is asked for.
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos().get(0);
    }

    /** The platform's scheduler's call: the job returns when its handlers are done. */
    static void runJob() {
        // The job runs for the tenant held in RequestContext, so the tenant is set to CUSTOM
        // first.
        RequestContext.get().setTenantId(CUSTOM);
        new OverseaBizJob().execute(RequestContext.get(), new HashMap<>());
    }

    /** Without a known_hosts file that holds its host key, the server is refused before the login. */
    @Test
    void sftpServerWhoseHostKeyIsNotKnownIsRefused() {
        // This login gets a user and password but no sftp_known_hosts property, so the server's
        // host key cannot be checked.
        EBTestSupport.saveBankLogin("citi-x", CUSTOM, "CITI_DC", bank.port(), "SFTP");
        EBTestSupport.saveBankProperty("citi-x", "sftp_user", "kd", null);
        EBTestSupport.saveBankProperty("citi-x", "sftp_password", "pw", null);
        BankHeader header = header("pay");
        header.setBankVersion("citi-x");
        EBContext.setContext(EBTestSupport.context(header));
        try {
            assertThrows(EBServiceException.class, OverseaSftpClient::connect);
        } finally {
            // The context is destroyed even if the assertion fails, so later tests never run under
            // bank version citi-x.
            EBContext.destroy();
        }
    }

    @Test
    void payFilesAcceptedAndRefusedByTheBankReachTheirStateThroughAckFiles() throws Exception {
        // After pay both payments are only submitted. The second one's account 62-22 is the one
        // the bank's ACK refuses once the job has fetched it.
        List<PaymentInfo> paid = pay(payment("CBFT", "6222000011112222", "120.50"), payment("DFT", "62-22", "80.00"));
        assertEquals(PaymentState.SUBMITED.getId(), paid.get(0).getStatus());
        assertEquals(PaymentState.SUBMITED.getId(), paid.get(1).getStatus());
        runJob();

        PaymentInfo accepted = query(paid.get(0));
        assertEquals(PaymentState.SUBMITED.getId(), accepted.getStatus());
        // An accepted transaction stays SUBMITED with a bank status starting with AC. Only a
        // statement line turns it into SUCCESS, as the MT942 test shows.
        assertTrue(accepted.getBankStatus().startsWith("AC"), accepted.getBankStatus());
        PaymentInfo refused = query(paid.get(1));
        assertEquals(PaymentState.FAIL.getId(), refused.getStatus());
        assertTrue(refused.getBankMsg().contains("Incorrect creditor account number"), refused.getBankMsg());

        // Past CITI_DC_PAY_STATE_TIMEOUT (1 hour) without an answer, a submitted payment turns unknown.
        DynamicObject row = BusinessDataServiceHelper.loadSingle("aqap_bd_paymentinfo", "id,submit_success_time",
                new QFilter[] {new QFilter("bank_detail_seq_id", "=", accepted.getBankDetailSeqID())});
        // Moving the submit time two hours back exceeds the one-hour timeout, so the next query
        // reports UNKNOWN instead of SUBMITED.
        row.set("submit_success_time", Date.from(LocalDateTime.now().minusHours(2).atZone(ZoneId.systemDefault()).toInstant()));
        SaveServiceHelper.update(new DynamicObject[] {row});
        assertEquals(PaymentState.UNKNOWN.getId(), query(paid.get(0)).getStatus());
    }

    @Test
    void mt942RunBecomesTheBalanceAndDetailsItStatesAndSettlesThePayment() throws Exception {
        PaymentInfo paid = pay(payment("ACH", "6222000033334444", "150.00")).get(0);
        // This first run takes the payment's ACK, so the payment already has its bank detail
        // serial on file when the statement arrives.
        runJob();
        // Seeds yesterday's closing balance of 1000.00 as if an MT940 had given it. The context is
        // needed only for the repository call and is destroyed right after.
        EBContext.setContext(EBContext.builder().customID(CUSTOM).bankVersionID("CITI_DC").build());
        OverseaBalance yesterday = new OverseaBalance();
        yesterday.setNumber(ACC);
        yesterday.setCustomId(CUSTOM);
        yesterday.setBankVersion("CITI_DC");
        yesterday.setCurrency("CNY");
        yesterday.setBalanceDate(LocalDate.now().minusDays(1).atStartOfDay());
        yesterday.setCurrentBalance(new BigDecimal("1000.00"));
        new OverseaBalanceRepository().updateBalanceMt940(List.of(yesterday));
        EBContext.destroy();

        // A :61: line starts with the value date yyMMdd followed by the entry date MMdd, which is
        // why d.substring(2) is appended. For example, 250315 becomes 2503150315.
        String d = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
        Path out = dir.resolve("sftp/outbound");
        // The debit's reference is the payment's bank detail serial, which lets the handler settle
        // the payment. The credit has no reference (NONREF).
        Files.writeString(out.resolve("CITI_MT942_" + d + ".txt"), "{4:\n:20:R1\n:25:" + ACC + "\n:34F:CNY0,\n:61:" + d
                + d.substring(2) + "D150,00NTRF" + paid.getBankDetailSeqID() + "//B1\n:86:/BI/6222000033334444/BN/ACME LTD/AB/HSBC/\n"
                + ":61:" + d + d.substring(2) + "C2000,50NTRFNONREF//B2\n:86:/OB1/BANK OF CHINA/OB/5566/BO/ZHANG SAN/\n-}\n");
        // No handler claims this file, so it is left in the local download folder.
        Files.writeString(out.resolve("README.txt"), "no handler wants this");
        runJob();

        assertEquals(PaymentState.SUCCESS.getId(), query(paid).getStatus());
        assertTrue(Files.exists(dir.resolve("local/" + CUSTOM + "/CITI_DC/download/README.txt")), "a file no handler wants stays");

        BalanceRequest balance = new BalanceRequest();
        balance.setHeader(header("balance"));
        // The balance is yesterday's 1000.00, minus the 150.00 debit, plus the 2000.50 credit,
        // which gives 2850.50.
        assertEquals(0, new BigDecimal("2850.50").compareTo(EBTestSupport.call(new BalanceMethod(), balance)
                .getBody().getBalances().get(0).getCurrentBalance()));

        DetailRequest detail = new DetailRequest();
        detail.setHeader(header("detail"));
        detail.setBody(new DetailRequest.Body());
        detail.getBody().setStartDate(LocalDate.now());
        detail.getBody().setEndDate(LocalDate.now());
        var details = EBTestSupport.call(new DetailMethod(), detail).getBody().getDetails();
        assertEquals(2, details.size());
        // The second detail is the credit. Its counterpart account, name and amount come from the
        // :86: narrative and the :61: amount.
        assertEquals("5566 ZHANG SAN 2000.50", details.get(1).getOppAccNo() + " " + details.get(1).getOppAccName() + " "
                + details.get(1).getCreditAmount());
    }

    /** SWIFT's match wants bank version SWIFT_DC, which no login here has: the caller names the class. */
    @Test
    void swiftPaymentNamedByItsClassGoesAsAnMt101File() throws Exception {
        // a payer fee type that is not given leaves out the :71A: line
        for (String payerFeeType : new String[]{"03", null}) {
            // A fee type of "03" must produce :71A:SHA, while null must leave that line out; the
            // loop checks both cases with fresh payments.
            PaymentInfo info = payment("SWIFT", "GB29NWBK60161331926819", "12.50");
            // Naming the class bypasses match, which would refuse the payment because no saved
            // login has bank version SWIFT_DC.
            info.setImplClassName(kd.ebg.aqap.banks.citi.dc.services.payment.swift.PayImpl.class.getName());
            info.setAccName("KD TEST");
            info.setPayCurrency("USD");
            info.setIncomeSwiftCode("NWBKGB2L");
            info.setPayerFeeType(payerFeeType);
            info.setBookingTime(LocalDateTime.now());
            PaymentInfo paid = pay(info).get(0);
            assertEquals(PaymentState.SUBMITED.getId(), paid.getStatus(), paid.getStatusMsg());
            String batch = paid.getBankBatchSeqID();
            // The MT101 text is still named with the KDPAY prefix and the .xml extension, like the
            // pain.001 files.
            String mt101 = Files.readString(dir.resolve("sftp/inbound/KDPAY_" + batch + ".xml"));
            // The amount is written with a decimal comma and the pay currency: 12.50 USD becomes
            // USD12,50.
            assertTrue(mt101.contains(":32B:USD12,50"));
            assertEquals(payerFeeType != null, mt101.contains(":71A:SHA"));
            // the beneficiary: account, then name, then address
            assertTrue(mt101.contains(":59:/GB29NWBK60161331926819" + System.lineSeparator() + "ACME LTD" + System.lineSeparator()), mt101);
            // The test expects the server to answer the upload with a <batch>_2_ACCEPT.xml file in
            // its outbound folder.
            assertTrue(Files.exists(dir.resolve("sftp/outbound/" + batch + "_2_ACCEPT.xml")));
        }
    }

    /** MT940 and MT942 of one run: the handlers run in their order, so today's balance builds on yesterday's. */
    @Test
    void mt940AndMt942OfOneRunGiveTodaysBalanceAndDetails() throws Exception {
        // A fresh account keeps this test's balance apart from ACC's, which other tests change.
        String acc = "1770099999";
        EBTestSupport.saveAccount(acc, "KD TEST", "CNY", CUSTOM, "CITI_DC", CUSTOM);
        String y = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyMMdd"));
        String d = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
        Path out = dir.resolve("sftp/outbound");
        Files.writeString(out.resolve("CITI_MT940_" + y + ".txt"), "{4:\n:20:S1\n:25:" + acc + "\n:60F:C" + y + "CNY1000,00\n:62F:C" + y + "CNY1000,00\n-}\n");
        // The _2 suffix keeps this file's name apart from the MT942 file another test wrote to the
        // same folder.
        Files.writeString(out.resolve("CITI_MT942_" + d + "_2.txt"), "{4:\n:20:R1\n:25:" + acc + "\n:34F:CNY0,\n:61:" + d + d.substring(2)
                + "C2000,50NTRFNONREF//B1\n:86:/OB1/BANK OF CHINA/OB/5566/BO/ZHANG SAN/\n-}\n");
        runJob();

        BalanceRequest balance = new BalanceRequest();
        balance.setHeader(EBTestSupport.header(CUSTOM, "balance", "balance", acc, "CNY"));
        // Yesterday's MT940 closing balance of 1000.00 plus today's 2000.50 credit gives 3000.50.
        // This only holds if the MT940 handler ran before the MT942 one.
        assertEquals(0, new BigDecimal("3000.50").compareTo(EBTestSupport.call(new BalanceMethod(), balance)
                .getBody().getBalances().get(0).getCurrentBalance()));
        DetailRequest detail = new DetailRequest();
        detail.setHeader(EBTestSupport.header(CUSTOM, "detail", "detail", acc, "CNY"));
        detail.setBody(new DetailRequest.Body());
        detail.getBody().setStartDate(LocalDate.now());
        detail.getBody().setEndDate(LocalDate.now());
        assertEquals(1, EBTestSupport.call(new DetailMethod(), detail).getBody().getDetails().size());
    }

    /** Files go in the bank's order (by name), so a batch's file-level ACK never undoes its transaction-level one. */
    @Test
    void aTransactionLevelAckIsNotUndoneByTheFileLevelAckOfItsBatch() throws Exception {
        EBContext.setContext(EBContext.builder().customID(CUSTOM).bankVersionID("CITI_DC").build());
        stored("B9", "E91");
        stored("B9", "E92");
        // Both fetched before; the transaction-level one happens to be the older file here.
        Path ack = Files.createDirectories(Path.of(OverseaFileStorageUtil.getXmlAckFilePath("CITI_DC")));
        // The lastModified value of 1000 makes the transaction-level file the older one by time.
        // By name, B9_1_ACK.xml still sorts before B9_2_ACCEPT.xml, so it runs first.
        Files.writeString(ack.resolve("B9_2_ACCEPT.xml"), report("B9", tx("E91", "ACSP", "") + tx("E92", "RJCT",
                "<StsRsnInf><AddtlInf>/AC04/Closed account number</AddtlInf></StsRsnInf>"))).toFile().setLastModified(1000);
        // A file-level report with group status ACCP and no transactions.
        Files.writeString(ack.resolve("B9_1_ACK.xml"), report("B9", ""));
        runJob();

        PaymentInfo accepted = OverseaDBHelper.getPaymentInfoByBankDetailSeqId("E91");
        assertEquals(PaymentState.SUBMITED.getId() + " ACSP", accepted.getStatus() + " " + accepted.getBankStatus());
        PaymentInfo refused = OverseaDBHelper.getPaymentInfoByBankDetailSeqId("E92");
        // The rejection reason keeps only the text after its code: /AC04/Closed account number
        // becomes Closed account number.
        assertEquals(PaymentState.FAIL.getId() + " Closed account number", refused.getStatus() + " " + refused.getBankMsg());
        EBContext.destroy();
    }

    static void stored(String batch, String detail) {
        // A minimal row that the ACK handler can find by custom id, bank version and serials, in
        // the SUBMITED state that ACKs act on.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("aqap_bd_paymentinfo");
        row.set("custom_id", CUSTOM);
        row.set("bank_version_id", "CITI_DC");
        row.set("bank_batch_seq_id", batch);
        row.set("bank_detail_seq_id", detail);
        row.set("status_id", PaymentState.SUBMITED.getId());
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    static String report(String batch, String txs) {
        // A pain.002 report whose OrgnlMsgId is the batch serial, with group status ACCP; txs is
        // appended as is.
        return "<Document xmlns=\"urn:iso:std:iso:20022:tech:xsd:pain.002.001.03\"><CstmrPmtStsRpt><OrgnlGrpInfAndSts><OrgnlMsgId>"
                + batch + "</OrgnlMsgId><GrpSts>ACCP</GrpSts></OrgnlGrpInfAndSts>" + txs + "</CstmrPmtStsRpt></Document>";
    }

    static String tx(String endToEndId, String status, String reason) {
        // Each transaction gets its own OrgnlPmtInfAndSts. The reason is inserted raw, so it must
        // be StsRsnInf markup or empty.
        return "<OrgnlPmtInfAndSts><TxInfAndSts><OrgnlEndToEndId>" + endToEndId + "</OrgnlEndToEndId><TxSts>" + status
                + "</TxSts>" + reason + "</TxInfAndSts></OrgnlPmtInfAndSts>";
    }
}
