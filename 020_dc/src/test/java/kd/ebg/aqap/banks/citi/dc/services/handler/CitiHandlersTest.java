/*
 * Feeds files written to a temporary folder straight to the MT942, MT940 and PAY_ACK_XML handlers'
 * processFile. It then checks the details, balances and payment infos they fill in or return.
 * Before each test, a context for custom id "rules" is set and is also passed to each handler's
 * initContext. The payment rows the handlers must find are saved under that same custom id and
 * bank version.
 */
package kd.ebg.aqap.banks.citi.dc.services.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.egf.common.context.EBContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The parsing rules of CITI's MT942, MT940 and ACK handlers, on files of our own. */
class CitiHandlersTest {

    /**
     * A new folder for each test, so file names may repeat across tests.
     */
    @TempDir
    Path dir;

    private EBContext context;

    @BeforeEach
    void context() {
        context = EBContext.builder().customID("rules").bankVersionID("CITI_DC").bankLoginID("rules").build();
        EBContext.setContext(context);
    }

    /**
     * Saves a submitted payment row with only the fields the handlers match on: custom id, bank
     * version and the two serials.
     */
    static void payment(String customId, String batch, String detail) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("aqap_bd_paymentinfo");
        row.set("custom_id", customId);
        row.set("bank_version_id", "CITI_DC");
        row.set("bank_batch_seq_id", batch);
        row.set("bank_detail_seq_id", detail);
        row.set("status_id", PaymentState.SUBMITED.getId());
        SaveServiceHelper.save(new DynamicObject[] {row});
    }

    private File file(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    @Test
    void mt942TodaysLinesWithTheirNarrativeAndThePaymentTheySettle() throws Exception {
        payment("rules", "B942", "E942");
        String d = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
        String old = LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("yyMMdd"));
        // Four :61: lines: a debit, a credit, a reversed debit (RD) and a credit dated three days
        // back. The first three are dated today.
        File f = file("CITI_MT942_1.txt", "{1:F01CITICNSXAXXX0000000000}\n{4:\n:20:R1\n:25:1770012345\n:34F:CNY0,\n"
                + ":61:" + d + d.substring(2) + "D150,00NTRFE942//B1\n:86:/BI/6222000011112222/BN/ZHANG SAN/AB/ICBC SH/\n"
                + ":61:" + d + d.substring(2) + "C2000,5NTRFNONREF//B2\n:86:/BO1/ACME LTD/BO/ 12-34 56 /OB/BANK OF CHINA/\n"
                + ":61:" + d + d.substring(2) + "RD10,00NMSCNONREF//B3\n"
                + ":61:" + old + old.substring(2) + "C5,00NTRFNONREF//B4\n-}\n");
        CITI_DC_MT942_Handler handler = new CITI_DC_MT942_Handler();
        handler.initContext(context);
        List<OverseaDetail> details = new ArrayList<>();
        List<PaymentInfo> pays = new ArrayList<>();
        handler.processFile(f, details, pays, new ArrayList<>());

        // Only lines with today's date are kept, so the fourth line is dropped.
        assertEquals(3, details.size(), "the line of another day is skipped");
        OverseaDetail debit = details.get(0);
        // The debit's reference E942 comes back lower-cased as extField1. Account, name and bank
        // come from its :86: narrative, and the currency from :34F:.
        assertEquals("DEBIT|150.00|6222000011112222|ZHANG SAN|ICBC SH|e942|CNY", String.join("|", debit.getCordFlag(),
                debit.getTxAmt().toPlainString(), debit.getBenefitAccNo(), debit.getBenefitAccName(),
                debit.getBenefitBankName(), debit.getExtField1(), debit.getCurrency()));
        OverseaDetail credit = details.get(1);
        // 2000,5 keeps its single decimal as 2000.5. The account " 12-34 56 " loses its spaces and
        // dash to become 123456.
        assertEquals("CREDIT|2000.5|123456|ACME LTD|BANK OF CHINA", String.join("|", credit.getCordFlag(),
                credit.getTxAmt().toPlainString(), credit.getBenefitAccNo(), credit.getBenefitAccName(), credit.getBenefitBankName()));
        assertEquals(new BigDecimal("-10.00"), details.get(2).getTxAmt(), "a reversal turns the amount negative");
        // Only the debit whose reference is a stored detail serial yields a payment, and that
        // payment is set to SUCCESS.
        assertEquals(1, pays.size());
        assertEquals(PaymentState.SUCCESS.getId(), pays.get(0).getStatus());
    }

    @Test
    void mt940ClosingAvailableAndOpeningBalances() throws Exception {
        // The opening :60F: balance, the debit line with its :86: text, the closing :62F: and the
        // available :64:, written without decimals.
        File f = file("CITI_MT940_1.txt", "{4:\n:20:S1\n:25:1770012346\n:28C:1/1\n:60F:C250314USD1000,00\n"
                + ":61:2503150315D200,00NTRFNONREF//B9\n:86:FEE\n:62F:C250315USD800,00\n:64:C250315USD750,\n-}\n");
        CITI_DC_MT940_Handler handler = new CITI_DC_MT940_Handler();
        handler.initContext(context);
        List<OverseaDetail> details = new ArrayList<>();
        List<OverseaBalance> balances = new ArrayList<>();
        handler.processFile(f, details, new ArrayList<>(), balances);

        assertEquals(1, details.size());
        // The transaction date is the :61: value date 250315, which gives 2025-03-15.
        assertEquals(LocalDate.of(2025, 3, 15), details.get(0).getTxDate());
        OverseaBalance b = balances.get(0);
        // Current comes from :62F: (800.00), available from :64: (750, so scale 0), and last day
        // from :60F: (1000.00). The balance date is the :62F: date.
        assertEquals("1770012346 USD 2025-03-15 800.00 750 1000.00", String.join(" ", b.getNumber(), b.getCurrency(),
                b.getBalanceDate().toLocalDate().toString(), b.getCurrentBalance().toPlainString(),
                b.getAvailableBalance().toPlainString(), b.getLastDayBalance().toPlainString()));
    }

    @Test
    void mt940DebitSettlesThePaymentWhoseSerialIsInMixedCase() throws Exception {
        payment("rules", "B940", "Mx940");
        // The reference MX940 differs from the stored serial Mx940 only in case.
        File f = file("CITI_MT940_2.txt", "{4:\n:20:S2\n:25:1770012346\n:28C:1/1\n:60F:C250314USD1000,00\n"
                + ":61:2503150315D200,00NTRFMX940//B9\n:62F:C250315USD800,00\n-}\n");
        CITI_DC_MT940_Handler handler = new CITI_DC_MT940_Handler();
        handler.initContext(context);
        List<PaymentInfo> pays = new ArrayList<>();
        handler.processFile(f, new ArrayList<>(), pays, new ArrayList<>());

        // The serial match ignores case, so the mixed-case payment is still found and settled.
        assertEquals(1, pays.size());
        assertEquals(PaymentState.SUCCESS.getId(), pays.get(0).getStatus());
    }

    @Test
    void ackFileLevelFailsTheBatchAndTransactionLevelSetsEachPayment() throws Exception {
        payment("rules", "B77", "E1");
        payment("rules", "B77", "E2");
        String head = "<Document xmlns=\"urn:iso:std:iso:20022:tech:xsd:pain.002.001.03\"><CstmrPmtStsRpt>"
                + "<OrgnlGrpInfAndSts><OrgnlMsgId>B77</OrgnlMsgId>";
        CITI_DC_PAY_ACK_XML_Handler handler = new CITI_DC_PAY_ACK_XML_Handler();
        handler.initContext(context);
        // The handler takes pay ACK XML names such as B77_2_REJ.xml but not MT942 statement names.
        assertTrue(handler.isNeedToProcessFile("B77_2_REJ.xml") && !handler.isNeedToProcessFile("CITI_MT942.txt"));

        List<PaymentInfo> fileLevel = handler.processFile(file("B77_1_ACK.xml", head + "<GrpSts>RJCT</GrpSts>"
                + "<StsRsnInf><AddtlInf>/FF01/Bad file</AddtlInf></StsRsnInf></OrgnlGrpInfAndSts></CstmrPmtStsRpt></Document>"));
        assertEquals(2, fileLevel.size());
        // A group status of RJCT fails every payment of batch B77, and each keeps the whole
        // AddtlInf text including the code /FF01/.
        assertTrue(fileLevel.stream().allMatch(p -> p.getStatus() == PaymentState.FAIL.getId() && "/FF01/Bad file".equals(p.getBankMsg())));

        List<PaymentInfo> txLevel = handler.processFile(file("B77_2_REJ.xml", head + "<GrpSts>PART</GrpSts></OrgnlGrpInfAndSts>"
                + "<OrgnlPmtInfAndSts><TxInfAndSts><OrgnlEndToEndId>E1</OrgnlEndToEndId><TxSts>RJCT</TxSts><StsRsnInf>"
                + "<AddtlInf>/AC01/Incorrect account</AddtlInf></StsRsnInf></TxInfAndSts></OrgnlPmtInfAndSts>"
                + "<OrgnlPmtInfAndSts><TxInfAndSts><OrgnlEndToEndId>E2</OrgnlEndToEndId><TxSts>ACSP</TxSts></TxInfAndSts>"
                + "</OrgnlPmtInfAndSts></CstmrPmtStsRpt></Document>"));
        // At transaction level each OrgnlEndToEndId picks its own payment by bank detail serial.
        PaymentInfo e1 = txLevel.stream().filter(p -> "E1".equals(p.getBankDetailSeqID())).findFirst().get();
        PaymentInfo e2 = txLevel.stream().filter(p -> "E2".equals(p.getBankDetailSeqID())).findFirst().get();
        assertEquals(PaymentState.FAIL.getId(), e1.getStatus());
        // Unlike the file-level message, the transaction reason drops its /AC01/ code.
        assertEquals("Incorrect account", e1.getBankMsg());
        assertEquals(PaymentState.SUBMITED.getId(), e2.getStatus());
        // ACSP leaves the payment SUBMITED and records ACSP as its bank status.
        assertEquals("ACSP", e2.getBankStatus());
    }
}
