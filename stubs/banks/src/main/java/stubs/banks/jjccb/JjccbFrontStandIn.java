// Stand-in for the JJCCB (九江银行) cash-management front (041_salary, version JJCCB_CMP): TCP, GBK, a 10-digit
// byte length + "00" + <ap><head/><body/></ap>; long result lists go to a file of the front proxy's folder.
// Not the bank's software: answers from the request's own values.
package stubs.banks.jjccb;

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

import org.jdom2.Element;

import stubs.banks.BankStandIn;
import stubs.banks.bcs.FrontProxy;
import stubs.banks.bcs.Ledger;
import stubs.banks.bcs.Wire;

public class JjccbFrontStandIn extends BankStandIn {

    public static final Charset GBK = Charset.forName("GBK");
    /** Refusals (succ_flag 1): bad message, unknown original serial, bad dates. */
    public static final String BAD_MESSAGE = "E400";
    public static final String NOT_FOUND = "E404";
    /** More result records than this go into a file. */
    public static final int INLINE_RECORDS = 10;

    /** A salary batch the bank holds. */
    private static final class Batch {
        String serialNo;
        String batchNo;
        String reference;
        String payAcc;
        LocalDate day;
    }

    private final Ledger ledger = new Ledger();
    private final Map<String, Batch> batches = new ConcurrentHashMap<>();
    private volatile Path fileDir;
    /** The front's file proxy (port + 1; a free port when started on 0), serving fileDir. */
    private FrontProxy proxy;

    @Override
    public List<String> bankVersions() {
        return List.of("JJCCB_CMP");
    }

    @Override
    protected int serve(int port) throws IOException {
        int bound = tcp(port, this::handle);
        if (fileDir == null) {
            String configured = Wire.settingsProperty(bound, "jjccb_proxy_file_path");
            fileDir = Paths.get(configured != null && !configured.isEmpty() ? configured
                    : System.getProperty("java.io.tmpdir") + "/jjccb-front-files");
        }
        proxy = FrontProxy.start(port == 0 ? 0 : bound + 1, fileDir);
        return bound;
    }

    /** The port of the front's file proxy (the bank login's frontProxy_Port). */
    public int proxyPort() {
        return proxy.port();
    }

    @Override
    public void stop() {
        super.stop();
        if (proxy != null) {
            proxy.stop();
        }
    }

    /** The folder of the front proxy's files. */
    public JjccbFrontStandIn fileDir(Path dir) {
        this.fileDir = dir;
        return this;
    }

    public Path fileDir() {
        return fileDir;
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
            return reply(null, BAD_MESSAGE, "报文格式错误", null);
        }
        String code = Wire.text(head, "tr_code");
        try {
            switch (code) {
                case "200100":
                    return summary(head, body);
                case "200201":
                    return details(head, body);
                default:
                    return reply(head, BAD_MESSAGE, "不支持的交易码" + code, null);
            }
        } catch (IOException e) {
            return reply(head, "E500", "结果文件写入失败", null);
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
        return records(head, "200100", "SERIAL_NO|BATCH_NO|ACNO|TOTAL_NUM|TOTAL_AMT|TR_ACDT|STAT|SUMMARY", 8, records);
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
        return records(head, "200201", "SEQ|ACNO|ACTYPE|ACNAME|CUR|AMT|SUMMARY|TR_ACDT|HOST_SERIAL|STAT|ERR_MSG|BATCH_NO", 12, records);
    }

    /** Head of the list then the records, '|'-joined; no field is left empty. */
    private String records(Element head, String code, String names, int fields, List<String> records) throws IOException {
        StringBuilder sb = new StringBuilder(names);
        for (String record : records) {
            sb.append('|').append(record);
        }
        Element out = new Element("body");
        Wire.add(out, "record_num", records.size());
        Wire.add(out, "field_num", fields);
        String fileFlag = "0";
        if (records.size() > INLINE_RECORDS) {
            String name = code + "_" + Wire.text(head, "req_no") + ".txt";
            Files.createDirectories(fileDir);
            Files.write(fileDir.resolve(name), sb.toString().getBytes(GBK));
            Wire.add(out, "file_name", name);
            fileFlag = "1";
        } else {
            Wire.add(out, "serial_record", sb.toString());
        }
        return reply(head, "0000", "交易成功", fileFlag, out);
    }

    private static String reply(Element request, String code, String info, Element body) {
        return reply(request, code, info, "0", body);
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
