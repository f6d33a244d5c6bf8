// Stand-in for the BCS (长沙银行) direct-connection front (006_dc, version BCS_DC): TCP, GBK, requests
// "code|#<ap/>", replies "code|message|#<ap/>". Not the bank's software: answers from the request's own values.
package stubs.banks.bcs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Element;

import stubs.banks.BankStandIn;

public class BcsDcStandIn extends BankStandIn {

    public static final Charset GBK = Charset.forName("GBK");
    /** Refusals: bad message, unknown original serial, duplicate serial, totals not matching the records. */
    public static final String BAD_MESSAGE = "E001";
    public static final String NOT_FOUND = "E002";
    public static final String DUPLICATE = "E003";
    public static final String BAD_TOTAL = "E004";
    /** More detail records than this go into a file fetched through the front proxy. */
    public static final int INLINE_RECORDS = 10;

    private final Ledger ledger = new Ledger();
    /** The front's file proxy (port + 1; a free port when started on 0): long detail lists are fetched there. */
    private FrontProxy proxy;
    /** Salary batches by the request serial that sent them. */
    private final Map<String, String> batches = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return List.of("BCS_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        int bound = tcp(port, this::handle);
        String folder = Wire.settingsProperty(bound, "proxyFilePath");
        proxy = FrontProxy.start(port == 0 ? 0 : bound + 1, java.nio.file.Paths.get(folder != null && !folder.isEmpty()
                ? folder : System.getProperty("java.io.tmpdir") + "/bcs-dc-proxy-files"));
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

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int b;
        // No length header: the message ends with the closing root tag (or when the client stops sending).
        while ((b = in.read()) >= 0) {
            buffer.write(b);
            if (b == '>' && buffer.toString(GBK).trim().endsWith("</ap>")) {
                break;
            }
        }
        OutputStream out = socket.getOutputStream();
        out.write(answer(buffer.toString(GBK)).getBytes(GBK));
        out.flush();
        socket.shutdownOutput();
    }

    String answer(String message) {
        int split = message.indexOf("|#");
        Element ap = split < 0 ? null : Wire.parse(message.substring(split + 2));
        Element head = ap == null ? null : ap.getChild("head");
        Element body = ap == null ? null : ap.getChild("body");
        String code = split < 0 ? "" : message.substring(0, split).trim();
        if (head == null || body == null || !code.equals(Wire.text(head, "tr_code"))) {
            return reply(code, BAD_MESSAGE, "报文格式错误", null, null);
        }
        switch (code) {
            case "200108":
                return balance(code, head, body);
            case "200110":
                return detail(code, head, body);
            case "200001":
                return pay(code, head, body);
            case "200003":
                return query(code, head, body);
            case "300002":
                return salary(code, head, body);
            case "300003":
                return salaryQuery(code, head, body);
            default:
                return reply(code, BAD_MESSAGE, "不支持的交易码", head, null);
        }
    }

    private String balance(String code, Element head, Element body) {
        String acc = Wire.text(body, "acno");
        BigDecimal balance = ledger.balanceAt(acc, LocalDate.now());
        Element out = new Element("body");
        Wire.add(out, "acno", acc);
        Wire.add(out, "cur_code", Wire.text(body, "cur_code"));
        Wire.add(out, "balance", Wire.money(balance));
        Wire.add(out, "use_balance", Wire.money(balance));
        return reply(code, "0000", "交易成功", head, out);
    }

    private String detail(String code, Element head, Element body) {
        String acc = Wire.text(body, "acno");
        LocalDate from = Wire.date(Wire.text(body, "start_date"), Wire.YMD);
        LocalDate to = Wire.date(Wire.text(body, "end_date"), Wire.YMD);
        if (from == null || to == null || to.isBefore(from)) {
            return reply(code, BAD_MESSAGE, "日期无效", head, null);
        }
        List<Ledger.Entry> entries = ledger.entries(acc, from, to);
        StringBuilder sb = new StringBuilder("HOST_SERIAL_NO|TR_ACDT|TR_TIME|ACNO|ACNAME|CUR_CODE|CD_FLAG|AMT|BALANCE|OPP_ACNO|OPP_ACNAME|OPP_BANK|SUMMARY|POSTSCRIPT");
        for (Ledger.Entry e : entries) {
            sb.append('|').append(String.join("|", e.serial, e.time.format(Wire.YMD), e.time.format(Wire.HMS), acc, "",
                    Wire.text(body, "cur_code"), e.debit ? "D" : "C", Wire.money(e.amount), Wire.money(e.balance),
                    e.oppAcc, e.oppName, e.oppBank, e.summary, e.summary));
        }
        Element out = new Element("body");
        Wire.add(out, "record_num", entries.size());
        Wire.add(out, "field_num", 14);
        String fileFlag = "0";
        if (entries.size() > INLINE_RECORDS) {
            String name = "200110_" + acc + "_" + Wire.text(head, "req_no") + ".txt";
            try {
                java.nio.file.Files.createDirectories(proxy.folder());
                // The proxy hands the file out as it lies; FileDownLoadUtil reads it as UTF-8.
                java.nio.file.Files.write(proxy.folder().resolve(name), sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (IOException e) {
                return reply(code, BAD_MESSAGE, "明细文件写入失败", head, null);
            }
            Wire.add(out, "file_name", name);
            fileFlag = "1";
        } else {
            Wire.add(out, "serial_record", sb.toString());
        }
        head.getChild("file_flag").setText(fileFlag);
        return reply(code, "0000", "交易成功", head, out);
    }

    private String pay(String code, Element head, Element body) {
        String serial = Wire.text(head, "req_no");
        if (serial.isEmpty() || ledger.exists(serial)) {
            return reply(code, DUPLICATE, "请求流水号重复", head, null);
        }
        Ledger.Payment p = ledger.pay(serial, null, Wire.text(body, "pay_acno"), Wire.text(body, "pay_acname"),
                Wire.text(body, "rcv_acno"), Wire.text(body, "rcv_acname"), Wire.text(body, "rcv_bank_name"),
                Wire.amount(Wire.text(body, "amt")), Wire.text(body, "summary"));
        Element out = new Element("body");
        Wire.add(out, "serial_no", p.journal);
        return reply(code, "0000", "交易已受理", head, out);
    }

    private String query(String code, Element head, Element body) {
        Ledger.Payment p = ledger.find(Wire.text(body, "orig_req_no"));
        LocalDate day = Wire.date(Wire.text(body, "tr_acdt"), Wire.YMD);
        if (p == null || p.batch != null || !p.time.toLocalDate().equals(day)) {
            return reply(code, NOT_FOUND, "原交易不存在", head, null);
        }
        Element out = new Element("body");
        Wire.add(out, "stat", "S".equals(p.state) ? "9" : "6");
        Wire.add(out, "err_msg", p.message);
        return reply(code, "0000", "交易成功", head, out);
    }

    private String salary(String code, Element head, Element body) {
        String serial = Wire.text(head, "req_no");
        String batch = Wire.text(body, "batch_no");
        if (serial.isEmpty() || batches.containsKey(serial) || batch.isEmpty() || !ledger.batch(batch).isEmpty()) {
            return reply(code, DUPLICATE, "请求流水号或批次号重复", head, null);
        }
        int records = Integer.parseInt(Wire.text(body, "record_num"));
        int fields = Integer.parseInt(Wire.text(body, "field_num"));
        String[] values = Wire.text(body, "serial_record").split("\\|", -1);
        if (values.length != (records + 1) * fields || records != Integer.parseInt(Wire.text(body, "total_num"))) {
            return reply(code, BAD_TOTAL, "笔数与明细不符", head, null);
        }
        List<String[]> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 1; i <= records; i++) {
            String[] row = new String[fields];
            System.arraycopy(values, i * fields, row, 0, fields);
            rows.add(row);
            total = total.add(Wire.amount(row[2]));
        }
        if (total.compareTo(Wire.amount(Wire.text(body, "total_amt"))) != 0) {
            return reply(code, BAD_TOTAL, "总金额与明细不符", head, null);
        }
        boolean cross = "1".equals(Wire.text(body, "cross_flag"));
        batches.put(serial, batch);
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            ledger.pay(serial + "-" + (i + 1), batch, Wire.text(body, "pay_acno"), Wire.text(body, "pay_acname"),
                    row[0], row[1], cross ? row[5] : "长沙银行", Wire.amount(row[2]), row[3]);
        }
        return reply(code, "0000", "批次已受理", head, new Element("body"));
    }

    private String salaryQuery(String code, Element head, Element body) {
        String batch = Wire.text(body, "batch_no");
        List<Ledger.Payment> list = ledger.batch(batch);
        if (!batch.equals(batches.get(Wire.text(body, "orig_req_no"))) || list.isEmpty()) {
            return reply(code, NOT_FOUND, "批次不存在", head, null);
        }
        StringBuilder sb = new StringBuilder("BATCH_NO|RCV_ACNO|RCV_ACNAME|AMT|STAT|ERR_MSG");
        for (Ledger.Payment p : list) {
            sb.append('|').append(String.join("|", batch, p.rcvAcc, p.rcvName, p.amount.toString(), "S".equals(p.state) ? "9" : "6", p.message));
        }
        Element out = new Element("body");
        Wire.add(out, "record_num", list.size());
        Wire.add(out, "field_num", 6);
        Wire.add(out, "serial_record", sb.toString());
        return reply(code, "0000", "交易成功", head, out);
    }

    private String reply(String code, String ret, String message, Element requestHead, Element body) {
        Element ap = new Element("ap");
        Element head = Wire.add(ap, "head");
        Wire.add(head, "tr_code", code);
        Wire.add(head, "req_no", Wire.text(requestHead, "req_no"));
        LocalDateTime now = LocalDateTime.now();
        Wire.add(head, "tr_acdt", now.format(Wire.YMD));
        Wire.add(head, "tr_time", now.format(Wire.HMS));
        Wire.add(head, "ret_code", ret);
        Wire.add(head, "ret_info", message);
        Wire.add(head, "file_flag", requestHead == null || requestHead.getChild("file_flag") == null ? "0" : Wire.text(requestHead, "file_flag"));
        ap.addContent(body == null ? new Element("body") : body);
        return ret + "|" + message + "|#" + Wire.print(ap, "GBK", false);
    }
}
