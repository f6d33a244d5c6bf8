package kd.ebg.aqap.proxy.oversea.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.banks.citi.CitiStandIn;

/** One run of the oversea job, started as the platform's scheduler starts it, over CITI's SFTP folder. */
class OverseaBizJobTest {

    static final String CUSTOM = "jobrun";
    static final String ACC = "1770099999";

    @TempDir
    static Path dir;

    static CitiStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty(OverseaFileStorageUtil.ROOT_PROPERTY, dir.resolve("local").toString());
        bank = new CitiStandIn().folder(dir.resolve("sftp"), "kd", "pw");
        bank.start(0);
        EBTestSupport.saveBankLogin(CUSTOM, CUSTOM, "CITI_DC", bank.port(), "SFTP");
        EBTestSupport.saveAccount(ACC, "KD TEST", "CNY", CUSTOM, "CITI_DC", CUSTOM);
        EBTestSupport.saveBankProperty(CUSTOM, "sftp_user", "kd", null);
        EBTestSupport.saveBankProperty(CUSTOM, "sftp_password", "pw", null);
        EBTestSupport.saveBankProperty(CUSTOM, "is_need_pgp", "false", null);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static void runJobOnce() {
        RequestContext.get().setTenantId(CUSTOM);
        new OverseaBizJob().execute(RequestContext.get(), new HashMap<>());
    }

    @Test
    void mt940AndMt942OfOneRunGiveTodaysBalanceAndDetailsWhenTheJobEnds() throws Exception {
        String y = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyMMdd"));
        String d = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
        Path out = dir.resolve("sftp/outbound");
        Files.writeString(out.resolve("CITI_MT940_" + y + ".txt"), "{4:\n:20:S1\n:25:" + ACC + "\n:60F:C" + y + "CNY1000,00\n:62F:C" + y + "CNY1000,00\n-}\n");
        Files.writeString(out.resolve("CITI_MT942_" + d + ".txt"), "{4:\n:20:R1\n:25:" + ACC + "\n:34F:CNY0,\n:61:" + d + d.substring(2)
                + "C2000,50NTRFNONREF//B1\n:86:/OB1/BANK OF CHINA/OB/5566/BO/ZHANG SAN/\n-}\n");
        runJobOnce();

        BalanceRequest balance = new BalanceRequest();
        balance.setHeader(EBTestSupport.header(CUSTOM, "balance", "balance", ACC, "CNY"));
        assertEquals(0, new BigDecimal("3000.50").compareTo(EBTestSupport.call(new BalanceMethod(), balance)
                .getBody().getBalances().get(0).getCurrentBalance()));
        DetailRequest detail = new DetailRequest();
        detail.setHeader(EBTestSupport.header(CUSTOM, "detail", "detail", ACC, "CNY"));
        detail.setBody(new DetailRequest.Body());
        detail.getBody().setStartDate(LocalDate.now());
        detail.getBody().setEndDate(LocalDate.now());
        assertEquals(1, EBTestSupport.call(new DetailMethod(), detail).getBody().getDetails().size());
    }

    @Test
    void aTransactionLevelAckIsNotUndoneByTheFileLevelAckOfItsBatch() throws Exception {
        payment("B9", "E91");
        payment("B9", "E92");
        // Both fetched before; the transaction-level one happens to be the older file here.
        Path ack = Files.createDirectories(Path.of(OverseaFileStorageUtil.getXmlAckFilePath("CITI_DC")));
        Files.writeString(ack.resolve("B9_2_ACCEPT.xml"), report("B9", tx("E91", "ACSP", "") + tx("E92", "RJCT",
                "<StsRsnInf><AddtlInf>/AC04/Closed account number</AddtlInf></StsRsnInf>"))).toFile().setLastModified(1000);
        Files.writeString(ack.resolve("B9_1_ACK.xml"), report("B9", ""));
        runJobOnce();

        context();
        PaymentInfo accepted = OverseaDBHelper.getPaymentInfoByBankDetailSeqId("E91");
        assertEquals(PaymentState.SUBMITED.getId() + " ACSP", accepted.getStatus() + " " + accepted.getBankStatus());
        PaymentInfo refused = OverseaDBHelper.getPaymentInfoByBankDetailSeqId("E92");
        assertEquals(PaymentState.FAIL.getId() + " Closed account number", refused.getStatus() + " " + refused.getBankMsg());
    }

    static void context() {
        EBContext.setContext(EBContext.builder().customID(CUSTOM).bankVersionID("CITI_DC").build());
    }

    static void payment(String batch, String detail) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("aqap_bd_paymentinfo");
        row.set("custom_id", CUSTOM);
        row.set("bank_version_id", "CITI_DC");
        row.set("bank_batch_seq_id", batch);
        row.set("bank_detail_seq_id", detail);
        row.set("status_id", PaymentState.SUBMITED.getId());
        SaveServiceHelper.save(new DynamicObject[] {row});
        context();
    }

    static String report(String batch, String txs) {
        return "<Document xmlns=\"urn:iso:std:iso:20022:tech:xsd:pain.002.001.03\"><CstmrPmtStsRpt><OrgnlGrpInfAndSts><OrgnlMsgId>"
                + batch + "</OrgnlMsgId><GrpSts>ACCP</GrpSts></OrgnlGrpInfAndSts>" + txs + "</CstmrPmtStsRpt></Document>";
    }

    static String tx(String endToEndId, String status, String reason) {
        return "<OrgnlPmtInfAndSts><TxInfAndSts><OrgnlEndToEndId>" + endToEndId + "</OrgnlEndToEndId><TxSts>" + status
                + "</TxSts>" + reason + "</TxInfAndSts></OrgnlPmtInfAndSts>";
    }
}
