// Stand-in for the DLB (大连银行) bank-enterprise front (029_dc, version DLB_DC): TCP, UTF-8, a 10-digit byte
// length + "00" + <ap><head/><body/></ap> (ApFrontStandIn); long result lists go to a GBK file of the front
// proxy's folder. Not the bank's software: answers from the request's own values.
package stubs.banks.dlb;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Element;

import stubs.banks.bcs.ApFrontStandIn;
import stubs.banks.bcs.Ledger;
import stubs.banks.bcs.Wire;

public class DlbFrontStandIn extends ApFrontStandIn {

    /** A salary batch the bank holds: its serial, the batch number sent with it, and its reference. */
    private static final class Batch {
        String serialNo;
        String batchNo;
        String reference;
        LocalDate day;
    }

    private final Map<String, Batch> batches = new ConcurrentHashMap<>();

    public DlbFrontStandIn() {
        super(StandardCharsets.UTF_8, true, true, "dlb_proxy_file_path", "dlb-front-files");
    }

    @Override
    public List<String> bankVersions() {
        return List.of("DLB_DC");
    }

    /** A single payment the bank received earlier under the serial number (the module only asks for states). */
    public boolean payment(String serialNo, String payAcc, String rcvAcc, String rcvName, BigDecimal amount) {
        synchronized (ledger) {
            if (ledger.exists(serialNo)) {
                return false;
            }
            ledger.pay(serialNo, null, payAcc, "", rcvAcc, rcvName, "大连银行", amount, "");
            return true;
        }
    }

    /**
     * A salary batch the bank received earlier: its bank serial, batch number and reference (the
     * batch id the records echo); rows are {payee account, payee name, amount}.
     */
    public boolean salary(String serialNo, String batchNo, String reference, String payAcc, List<String[]> rows) {
        Batch batch = new Batch();
        batch.serialNo = serialNo;
        batch.batchNo = batchNo;
        batch.reference = reference;
        batch.day = LocalDate.now();
        if (batches.putIfAbsent(serialNo, batch) != null) {
            return false;
        }
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            ledger.pay(serialNo + "-" + (i + 1), serialNo, payAcc, "", row[0], row[1], "大连银行", new BigDecimal(row[2]), "代发工资");
        }
        return true;
    }

    /** The salary batch rows the settings ship for this front's bank login (bank_side_records), paid or refused. */
    @Override
    public void load(JSONObject settings, JSONObject login) {
        for (JSONObject r : records(settings, login)) {
            LocalDateTime time = LocalDateTime.parse(r.getString("time").replace(' ', 'T'));
            Batch batch = batches.computeIfAbsent(r.getString("batch"), k -> new Batch());
            batch.serialNo = r.getString("batch");
            batch.batchNo = r.getString("batchno");
            batch.reference = r.getString("reference");
            batch.day = time.toLocalDate();
            Ledger.Payment p = ledger.pay(batch.serialNo + "-" + (ledger.batch(batch.serialNo).size() + 1), batch.serialNo,
                    r.getString("accno"), "", r.getString("rcvaccno"), r.getString("rcvaccname"), "大连银行", r.getBigDecimal("amount"), "代发工资");
            p.time = time;
            p.state = "success".equals(r.getString("outcome")) ? "S" : "F";
            p.message = r.getString("message");
        }
    }

    @Override
    protected String transaction(String code, Element head, Element body) throws IOException {
        switch (code) {
            case "416B3011":
                return individual(head, body);
            case "416B200201":
                return salaryQuery(head, body);
            default:
                return null;
        }
    }

    private String individual(Element head, Element body) {
        Ledger.Payment p = ledger.find(Wire.text(body, "serial_no"));
        LocalDate day = Wire.date(Wire.text(body, "tr_acdt"), Wire.YMD);
        if (p == null || p.batch != null || !p.time.toLocalDate().equals(day)) {
            return reply(head, NOT_FOUND, "原交易不存在", null);
        }
        Element out = new Element("body");
        Wire.add(out, "serial_no", p.serial);
        Wire.add(out, "stat", "S".equals(p.state) ? "9" : "6");
        Wire.add(out, "ret_info", p.message);
        return reply(head, "0000", "交易成功", out);
    }

    private String salaryQuery(Element head, Element body) throws IOException {
        Batch batch = batches.get(Wire.text(body, "serial_no"));
        LocalDate day = Wire.date(Wire.text(body, "tr_acdt"), Wire.YMD);
        if (batch == null || !batch.batchNo.equals(Wire.text(body, "batch_no")) || !batch.day.equals(day)) {
            return reply(head, NOT_FOUND, "原批次不存在", null);
        }
        List<String> records = new ArrayList<>();
        List<Ledger.Payment> rows = ledger.batch(batch.serialNo);
        for (int i = 0; i < rows.size(); i++) {
            Ledger.Payment p = rows.get(i);
            records.add(String.join("|", String.valueOf(i + 1), p.rcvAcc, "1", p.rcvName, "CNY", p.amount.toString(),
                    p.summary, p.time.format(Wire.YMD), p.journal, "S".equals(p.state) ? "9" : "6", p.message, batch.reference));
        }
        return records(head, "416B200201_" + batch.serialNo + ".txt",
                "SEQ|CARD_NO|CARD_TYPE|ACNAME|CUR|AMT|SUMMARY|TR_ACDT|HOST_SERIAL|STAT|ERR_MSG|BATCH_NO", 12, records);
    }
}
