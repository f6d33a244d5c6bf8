// Stand-in for the XTB (邢台银行) bank-enterprise front (059_batch, version XTB_DC): TCP, GBK, a 10-digit byte
// length + "00" + <ap><head/><body/></ap> (ApFrontStandIn); long result lists go to a file in the front's shared
// folder. Not the bank's software: answers from the request's own values.
package stubs.banks.xtb;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;

import stubs.banks.bcs.ApFrontStandIn;
import stubs.banks.bcs.Ledger;
import stubs.banks.bcs.Wire;

public class XtbFrontStandIn extends ApFrontStandIn {

    /** A batch payment the bank holds: its bank serial and the customer's request number. */
    private static final class Batch {
        String serialNo;
        String reqNo;
        String payAcc;
        LocalDate day;
    }

    private final Map<String, Batch> batches = new ConcurrentHashMap<>();
    private final AtomicLong serials = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000);

    /** Result files go to the front's shared folder (the bank login's fileLocalPath); no file proxy. */
    public XtbFrontStandIn() {
        super(GBK, false, false, "fileLocalPath", "xtb-front-files");
    }

    @Override
    public List<String> bankVersions() {
        return List.of("XTB_DC");
    }

    /**
     * An other-bank batch payment the bank received earlier under the customer's request number
     * (the module itself only asks for results); rows are {payee account, payee name, payee bank,
     * amount}. Returns the bank serial, null when the request number is taken.
     */
    public String batch(String reqNo, String payAcc, List<String[]> rows) {
        Batch batch = new Batch();
        batch.serialNo = "XT" + serials.incrementAndGet();
        batch.reqNo = reqNo;
        batch.payAcc = payAcc;
        batch.day = LocalDate.now();
        if (batches.putIfAbsent(reqNo, batch) != null) {
            return null;
        }
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            ledger.pay(batch.serialNo + "-" + (i + 1), batch.serialNo, payAcc, "", row[0], row[1], row[2], new BigDecimal(row[3]), "跨行批量付款");
        }
        return batch.serialNo;
    }

    /** The batch payment rows the settings ship for this front's bank login (bank_side_records), paid or refused. */
    @Override
    public void load(JSONObject settings, JSONObject login) {
        for (JSONObject r : records(settings, login)) {
            LocalDateTime time = LocalDateTime.parse(r.getString("time").replace(' ', 'T'));
            Batch batch = batches.computeIfAbsent(r.getString("batchno"), k -> new Batch());
            batch.serialNo = r.getString("batch");
            batch.reqNo = r.getString("batchno");
            batch.payAcc = r.getString("accno");
            batch.day = time.toLocalDate();
            Ledger.Payment p = ledger.pay(batch.serialNo + "-" + (ledger.batch(batch.serialNo).size() + 1), batch.serialNo,
                    batch.payAcc, "", r.getString("rcvaccno"), r.getString("rcvaccname"), r.getString("rcvbank"), r.getBigDecimal("amount"), "跨行批量付款");
            p.time = time;
            p.state = "success".equals(r.getString("outcome")) ? "S" : "F";
            p.message = r.getString("message");
        }
    }

    @Override
    protected String transaction(String code, Element head, Element body) throws IOException {
        switch (code) {
            case "200112":
                return dayList(head, body);
            case "200202":
                return details(head, body);
            default:
                return null;
        }
    }

    private String dayList(Element head, Element body) throws IOException {
        LocalDate from = Wire.date(Wire.text(body, "start_date"), Wire.YMD);
        LocalDate to = Wire.date(Wire.text(body, "end_date"), Wire.YMD);
        if (from == null || to == null || to.isBefore(from)) {
            return reply(head, BAD_MESSAGE, "日期无效", null);
        }
        List<String> records = new ArrayList<>();
        for (Batch b : batches.values()) {
            if (!b.day.isBefore(from) && !b.day.isAfter(to)) {
                List<Ledger.Payment> rows = ledger.batch(b.serialNo);
                BigDecimal total = BigDecimal.ZERO;
                for (Ledger.Payment p : rows) {
                    total = total.add(p.amount);
                }
                records.add(String.join("|", b.serialNo, b.reqNo, b.payAcc, "", "CNY", String.valueOf(rows.size()),
                        Wire.money(total), b.day.format(Wire.YMD), rows.get(0).time.format(Wire.HMS), "200201", "跨行批量付款",
                        "5", "", "0"));
            }
        }
        return records(head, "200112_" + Wire.text(head, "req_no") + ".txt",
                "SERIAL_NO|REQ_NO|PAY_ACNO|PAY_ACNAME|CUR|TOTAL_NUM|TOTAL_AMT|TR_ACDT|TR_TIME|BUSI_TYPE|SUMMARY|CHANNEL|OPER|STAT",
                14, records);
    }

    private String details(Element head, Element body) throws IOException {
        Batch batch = batches.get(Wire.text(body, "batch_no"));
        LocalDate day = Wire.date(Wire.text(body, "tr_acdt"), Wire.YMD);
        if (batch == null || !batch.serialNo.equals(Wire.text(body, "serial_no")) || !batch.day.equals(day)) {
            return reply(head, NOT_FOUND, "原交易不存在", null);
        }
        List<String> records = new ArrayList<>();
        List<Ledger.Payment> rows = ledger.batch(batch.serialNo);
        for (int i = 0; i < rows.size(); i++) {
            Ledger.Payment p = rows.get(i);
            boolean ok = "S".equals(p.state);
            records.add(String.join("|", String.valueOf(i + 1), batch.serialNo, batch.reqNo, batch.day.format(Wire.YMD),
                    batch.payAcc, "", "邢台银行", "CNY", "200201", "0", "", "", "", p.rcvAcc, p.rcvName, p.rcvBank, "", "",
                    "0.00", Wire.money(p.amount), p.summary, "", p.journal, p.time.format(Wire.YMD), ok ? "0000" : "E001",
                    ok ? "9" : "6"));
        }
        return records(head, "200202_" + Wire.text(head, "req_no") + ".txt",
                "SEQ|SERIAL_NO|BATCH_NO|TR_ACDT|PAY_ACNO|PAY_ACNAME|PAY_BANK|CUR|BUSI_TYPE|URGENT|VOUCHER_TYPE|VOUCHER_NO"
                        + "|RCV_BANK_NO|RCV_ACNO|RCV_ACNAME|RCV_BANK_NAME|RCV_PROV|RCV_CITY|FEE|AMT|SUMMARY|POSTSCRIPT"
                        + "|HOST_SERIAL|HOST_DATE|ERR_CODE|STAT",
                26, records);
    }
}
