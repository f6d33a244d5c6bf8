// Stand-in for the JJCCB (九江银行) cash-management front (041_salary, version JJCCB_CMP): TCP, GBK, a 10-digit
// byte length + "00" + <ap><head/><body/></ap> (ApFrontStandIn); long result lists go to a file of the front
// proxy's folder. Not the bank's software: answers from the request's own values.
package stubs.banks.jjccb;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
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

public class JjccbFrontStandIn extends ApFrontStandIn {

    /** A salary batch the bank holds. */
    private static final class Batch {
        String serialNo;
        String batchNo;
        String reference;
        String payAcc;
        LocalDate day;
    }

    private final Map<String, Batch> batches = new ConcurrentHashMap<>();

    public JjccbFrontStandIn() {
        super(GBK, false, true, "jjccb_proxy_file_path", "jjccb-front-files");
    }

    @Override
    public List<String> bankVersions() {
        return List.of("JJCCB_CMP");
    }

    /**
     * A salary batch the bank received earlier (the module itself only asks for results): its bank
     * serial, batch number and reference (the batch id its records echo); rows are {payee account,
     * payee name, amount}.
     */
    public boolean salary(String serialNo, String batchNo, String reference, String payAcc, List<String[]> rows) {
        Batch batch = new Batch();
        batch.serialNo = serialNo;
        batch.batchNo = batchNo;
        batch.reference = reference;
        batch.payAcc = payAcc;
        batch.day = LocalDate.now();
        if (batches.putIfAbsent(serialNo, batch) != null) {
            return false;
        }
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            ledger.pay(serialNo + "-" + (i + 1), serialNo, payAcc, "", row[0], row[1], "九江银行", new BigDecimal(row[2]), "代发工资");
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
            batch.payAcc = r.getString("accno");
            batch.day = time.toLocalDate();
            Ledger.Payment p = ledger.pay(batch.serialNo + "-" + (ledger.batch(batch.serialNo).size() + 1), batch.serialNo,
                    batch.payAcc, "", r.getString("rcvaccno"), r.getString("rcvaccname"), "九江银行", r.getBigDecimal("amount"), "代发工资");
            p.time = time;
            p.state = "success".equals(r.getString("outcome")) ? "S" : "F";
            p.message = r.getString("message");
        }
    }

    @Override
    protected String transaction(String code, Element head, Element body) throws IOException {
        switch (code) {
            case "200100":
                return summary(head, body);
            case "200201":
                return details(head, body);
            default:
                return null;
        }
    }

    private String summary(Element head, Element body) throws IOException {
        LocalDate from = Wire.date(Wire.text(body, "start_date"), Wire.YMD);
        LocalDate to = Wire.date(Wire.text(body, "end_date"), Wire.YMD);
        if (from == null || to == null || to.isBefore(from)) {
            return reply(head, BAD_MESSAGE, "日期无效", null);
        }
        List<String> records = new ArrayList<>();
        for (Batch b : batches.values()) {
            if (!b.day.isBefore(from) && !b.day.isAfter(to)) {
                BigDecimal total = BigDecimal.ZERO;
                List<Ledger.Payment> rows = ledger.batch(b.serialNo);
                for (Ledger.Payment p : rows) {
                    total = total.add(p.amount);
                }
                records.add(String.join("|", b.serialNo, b.batchNo, b.payAcc, String.valueOf(rows.size()),
                        Wire.money(total), b.day.format(Wire.YMD), "8", "代发工资"));
            }
        }
        return records(head, "200100_" + Wire.text(head, "req_no") + ".txt",
                "SERIAL_NO|BATCH_NO|ACNO|TOTAL_NUM|TOTAL_AMT|TR_ACDT|STAT|SUMMARY", 8, records);
    }

    private String details(Element head, Element body) throws IOException {
        Batch batch = batches.get(Wire.text(body, "serial_no"));
        LocalDate day = Wire.date(Wire.text(body, "tr_acdt"), Wire.YMD);
        if (batch == null || !batch.batchNo.equals(Wire.text(body, "batch_no")) || !batch.day.equals(day)) {
            return reply(head, NOT_FOUND, "原批次不存在", null);
        }
        List<String> records = new ArrayList<>();
        List<Ledger.Payment> rows = ledger.batch(batch.serialNo);
        for (int i = 0; i < rows.size(); i++) {
            Ledger.Payment p = rows.get(i);
            records.add(String.join("|", String.valueOf(i + 1), p.rcvAcc, "1", p.rcvName, "CNY", p.amount.toPlainString(),
                    p.summary, p.time.format(Wire.YMD), p.journal, "S".equals(p.state) ? "8" : "5", p.message, batch.reference));
        }
        return records(head, "200201_" + Wire.text(head, "req_no") + ".txt",
                "SEQ|ACNO|ACTYPE|ACNAME|CUR|AMT|SUMMARY|TR_ACDT|HOST_SERIAL|STAT|ERR_MSG|BATCH_NO", 12, records);
    }
}
