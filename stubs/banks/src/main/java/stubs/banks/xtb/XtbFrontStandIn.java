// Stand-in for the XTB (邢台银行) bank-enterprise front (059_batch, version XTB_DC): TCP, GBK, a 10-digit byte
// length + "00" + <ap><head/><body/></ap>; long result lists go to a file in the front's shared folder.
// Not the bank's software: answers from the request's own values.
package stubs.banks.xtb;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;

import stubs.banks.BankStandIn;
import stubs.banks.bcs.Ledger;
import stubs.banks.bcs.Wire;

public class XtbFrontStandIn extends BankStandIn {

    public static final Charset GBK = Charset.forName("GBK");
    /** Refusals: bad message, unknown original serial or batch. */
    public static final String BAD_MESSAGE = "E400";
    public static final String NOT_FOUND = "E404";
    /** More result records than this go into a file. */
    public static final int INLINE_RECORDS = 10;

    /** A batch payment the bank holds: its bank serial and the customer's request number. */
    private static final class Batch {
        String serialNo;
        String reqNo;
        String payAcc;
        LocalDate day;
    }

    private final Ledger ledger = new Ledger();
    private final Map<String, Batch> batches = new ConcurrentHashMap<>();
    private final AtomicLong serials = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000);
    private volatile Path fileDir;

    @Override
    public List<String> bankVersions() {
        return List.of("XTB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        int bound = tcp(port, this::handle);
        if (fileDir == null) {
            String configured = Wire.settingsProperty(bound, "fileLocalPath");
            fileDir = Paths.get(configured != null && !configured.isEmpty() ? configured
                    : System.getProperty("java.io.tmpdir") + "/xtb-front-files");
        }
        return bound;
    }

    /** The front's shared folder (the bank login's fileLocalPath). */
    public XtbFrontStandIn fileDir(Path dir) {
        this.fileDir = dir;
        return this;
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

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        int length = Integer.parseInt(new String(Wire.read(in, 10), GBK).trim());
        String message = new String(Wire.read(in, length), GBK).substring(2);
        byte[] xml = ("00" + answer(message)).getBytes(GBK);
        OutputStream out = socket.getOutputStream();
        out.write(Wire.pad(String.valueOf(xml.length), 10).getBytes(GBK));
        out.write(xml);
        out.flush();
        socket.shutdownOutput();
    }

    String answer(String message) {
        Element ap = Wire.parse(message);
        Element head = ap == null ? null : ap.getChild("head");
        Element body = ap == null ? null : ap.getChild("body");
        if (head == null || body == null) {
            return reply(null, BAD_MESSAGE, "报文格式错误", "0", null);
        }
        String code = Wire.text(head, "tr_code");
        try {
            switch (code) {
                case "200112":
                    return dayList(head, body);
                case "200202":
                    return details(head, body);
                default:
                    return reply(head, BAD_MESSAGE, "不支持的交易码" + code, "0", null);
            }
        } catch (IOException e) {
            return reply(head, "E500", "结果文件写入失败", "0", null);
        }
    }

    private String dayList(Element head, Element body) throws IOException {
        LocalDate from = Wire.date(Wire.text(body, "start_date"), Wire.YMD);
        LocalDate to = Wire.date(Wire.text(body, "end_date"), Wire.YMD);
        if (from == null || to == null || to.isBefore(from)) {
            return reply(head, BAD_MESSAGE, "日期无效", "0", null);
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
        return records(head, "200112",
                "SERIAL_NO|REQ_NO|PAY_ACNO|PAY_ACNAME|CUR|TOTAL_NUM|TOTAL_AMT|TR_ACDT|TR_TIME|BUSI_TYPE|SUMMARY|CHANNEL|OPER|STAT",
                14, records);
    }

    private String details(Element head, Element body) throws IOException {
        Batch batch = batches.get(Wire.text(body, "batch_no"));
        LocalDate day = Wire.date(Wire.text(body, "tr_acdt"), Wire.YMD);
        if (batch == null || !batch.serialNo.equals(Wire.text(body, "serial_no")) || !batch.day.equals(day)) {
            return reply(head, NOT_FOUND, "原交易不存在", "0", null);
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
        return records(head, "200202",
                "SEQ|SERIAL_NO|BATCH_NO|TR_ACDT|PAY_ACNO|PAY_ACNAME|PAY_BANK|CUR|BUSI_TYPE|URGENT|VOUCHER_TYPE|VOUCHER_NO"
                        + "|RCV_BANK_NO|RCV_ACNO|RCV_ACNAME|RCV_BANK_NAME|RCV_PROV|RCV_CITY|FEE|AMT|SUMMARY|POSTSCRIPT"
                        + "|HOST_SERIAL|HOST_DATE|ERR_CODE|STAT",
                26, records);
    }

    private String records(Element head, String code, String names, int fields, List<String> records) throws IOException {
        StringBuilder sb = new StringBuilder(names);
        for (String record : records) {
            sb.append('|').append(record);
        }
        Element out = new Element("body");
        Wire.add(out, "record_num", records.size());
        Wire.add(out, "field_num", fields);
        if (records.size() > INLINE_RECORDS) {
            String name = code + "_" + Wire.text(head, "req_no") + ".txt";
            Files.createDirectories(fileDir);
            Files.write(fileDir.resolve(name), sb.toString().getBytes(GBK));
            Wire.add(out, "file_name", name);
            return reply(head, "0000", "交易成功", "1", out);
        }
        Wire.add(out, "serial_record", sb.toString());
        return reply(head, "0000", "交易成功", "0", out);
    }

    private static String reply(Element request, String code, String info, String fileFlag, Element body) {
        Element ap = new Element("ap");
        Element head = Wire.add(ap, "head");
        Wire.add(head, "tr_code", Wire.text(request, "tr_code"));
        Wire.add(head, "req_no", Wire.text(request, "req_no"));
        LocalDateTime now = LocalDateTime.now();
        Wire.add(head, "tr_acdt", now.format(Wire.YMD));
        Wire.add(head, "tr_time", now.format(Wire.HMS));
        Wire.add(head, "succ_flag", "0000".equals(code) ? "0" : "1");
        Wire.add(head, "ret_code", code);
        Wire.add(head, "ret_info", info);
        Wire.add(head, "file_flag", fileFlag);
        ap.addContent(body == null ? new Element("body") : body);
        return Wire.print(ap, "GBK", false);
    }
}
