// Stand-in for the BCS (长沙银行) cash-management front (005_cmp, version BCS_CMP): TCP, GBK, a 10-digit byte
// length + "00" + <ap><head/><body/></ap>. Not the bank's software: answers from the request's own values.
package stubs.banks.bcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jdom2.Element;

import stubs.banks.BankStandIn;

public class BcsCmpStandIn extends BankStandIn {

    public static final Charset GBK = Charset.forName("GBK");
    /** Refusals (succ_flag 1): unknown original serial, duplicate serial, bad message, missing upload file. */
    public static final String NOT_FOUND = "E404";
    public static final String DUPLICATE = "E409";
    public static final String BAD_MESSAGE = "E400";
    public static final String NO_FILE = "E410";

    private final Ledger ledger = new Ledger();
    /** The front's file proxy (port + 1; a free port when started on 0): batch files are uploaded there. */
    private FrontProxy proxy;

    @Override
    public List<String> bankVersions() {
        return List.of("BCS_CMP");
    }

    @Override
    protected int serve(int port) throws IOException {
        int bound = tcp(port, this::handle);
        String folder = Wire.settingsProperty(bound, "proxyFilePath");
        proxy = FrontProxy.start(port == 0 ? 0 : bound + 1, java.nio.file.Paths.get(folder != null && !folder.isEmpty()
                ? folder : System.getProperty("java.io.tmpdir") + "/bcs-cmp-proxy-files"));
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
        int length = Integer.parseInt(new String(Wire.read(in, 10), GBK).trim());
        String message = new String(Wire.read(in, length), GBK).substring(2);
        byte[] xml = answer(message).getBytes(GBK);
        OutputStream out = socket.getOutputStream();
        out.write((Wire.pad(String.valueOf(xml.length + 2), 10) + "00").getBytes(GBK));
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
        Element out = new Element("body");
        String code = Wire.text(head, "tr_code");
        switch (code) {
            case "00003020101A0008":
                return todayBalance(head, body, out);
            case "0000304T012A0016":
                return hisBalance(head, body, out);
            case "00003020101A0007":
                return detail(head, body, out);
            case "00003020104B0210":
            case "00003020104B0211":
                return pay(head, body, out, "00003020104B0210".equals(code));
            case "00003020104B0212":
            case "00003020104B0214":
                return batchPay(head, body, out);
            case "00003020104A0239":
                return query(head, body, out);
            case "00003020104A0217":
                return batchQuery(head, body, out);
            default:
                return reply(head, BAD_MESSAGE, "不支持的交易码" + code, null);
        }
    }

    private String todayBalance(Element head, Element body, Element out) {
        String acc = Wire.text(body, "acctNo");
        BigDecimal balance = ledger.balanceAt(acc, LocalDate.now());
        Element dto = Wire.add(out, "dto");
        Wire.add(dto, "acctNo", acc);
        Wire.add(dto, "currency", Wire.text(body, "currency"));
        Wire.add(dto, "bookBal", Wire.money(balance));
        Wire.add(dto, "avaliableBal", Wire.money(balance));
        return reply(head, "0000", "交易成功", out);
    }

    private String hisBalance(Element head, Element body, Element out) {
        String acc = Wire.text(body, "acno");
        LocalDate from = Wire.date(Wire.text(body, "startDate"), Wire.YMD);
        LocalDate to = Wire.date(Wire.text(body, "endDate"), Wire.YMD);
        if (from == null || to == null || to.isBefore(from)) {
            return reply(head, BAD_MESSAGE, "日期无效", null);
        }
        Element array = Wire.add(out, "array");
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            Element dto = Wire.add(array, "dto");
            Wire.add(dto, "acctNo", acc);
            Wire.add(dto, "acDate", d.format(Wire.YMD));
            Wire.add(dto, "balance", Wire.money(ledger.balanceAt(acc, d)));
        }
        return reply(head, "0000", "交易成功", out);
    }

    private String detail(Element head, Element body, Element out) {
        String acc = Wire.text(body, "acctNo");
        LocalDate from = Wire.date(Wire.text(body, "startDate"), Wire.YMD);
        LocalDate to = Wire.date(Wire.text(body, "endDate"), Wire.YMD);
        if (from == null || to == null || to.isBefore(from)) {
            return reply(head, BAD_MESSAGE, "日期无效", null);
        }
        int page = Math.max(1, Integer.parseInt(Wire.text(body, "start")));
        int size = Integer.parseInt(Wire.text(body, "size"));
        List<Ledger.Entry> entries = ledger.entries(acc, from, to);
        int first = (page - 1) * size;
        int last = Math.min(entries.size(), first + size);
        // TotRcrdCnt: the records on this page; the connector asks for the next page while it is full.
        Wire.add(out, "TotRcrdCnt", Math.max(0, last - first));
        Element array = Wire.add(out, "array");
        for (int i = first; i < last; i++) {
            Ledger.Entry e = entries.get(i);
            Element dto = Wire.add(array, "dto");
            Wire.add(dto, "currency", Wire.text(body, "currency"));
            Wire.add(dto, "acctNo", acc);
            Wire.add(dto, "acctName", "");
            Wire.add(dto, "oppAcctNo", e.oppAcc);
            Wire.add(dto, "oppAcctName", e.oppName);
            Wire.add(dto, "oppBankName", e.oppBank);
            Wire.add(dto, "hostSerialNo", e.serial);
            Wire.add(dto, "trDate", e.time.format(Wire.YMD));
            Wire.add(dto, "trTime", e.time.format(Wire.HMS));
            Wire.add(dto, "amt", Wire.money(e.amount));
            Wire.add(dto, "drcrFlag", e.debit ? "D" : "C");
            Wire.add(dto, "summary", e.summary);
            Wire.add(dto, "balance", Wire.money(e.balance));
        }
        return reply(head, "0000", "交易成功", out);
    }

    private String pay(Element head, Element body, Element out, boolean sameBank) {
        String serial = Wire.text(head, "req_no");
        if (serial.isEmpty() || ledger.exists(serial)) {
            return reply(head, DUPLICATE, "请求流水号重复", null);
        }
        Ledger.Payment p = ledger.pay(serial, null, Wire.text(body, "payAcctNo"), Wire.text(body, "payAcctName"),
                Wire.text(body, "rcvAcctNo"), Wire.text(body, "rcvAcctName"),
                sameBank ? "长沙银行" : Wire.text(body, "rcvBankName"), Wire.amount(Wire.text(body, "amt")),
                Wire.text(body, "summary"));
        Wire.add(out, "serialNo", p.journal);
        return reply(head, "0000", "交易已受理", out);
    }

    private String batchPay(Element head, Element body, Element out) {
        String batch = Wire.text(body, "batchNo");
        String content;
        try {
            content = new String(java.nio.file.Files.readAllBytes(proxy.folder().resolve(Wire.text(body, "file_name"))),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return reply(head, NO_FILE, "批量文件不存在", null);
        }
        if (batch.isEmpty() || !ledger.batch(batch).isEmpty()) {
            return reply(head, DUPLICATE, "批次号重复", null);
        }
        JSONArray rows = JSON.parseArray(new String(java.util.Base64.getMimeDecoder().decode(content),
                java.nio.charset.StandardCharsets.UTF_8));
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < rows.size(); i++) {
            total = total.add(Wire.amount(amountOf(rows.getJSONObject(i))));
        }
        if (rows.size() != Integer.parseInt(Wire.text(body, "totalCount"))
                || total.compareTo(Wire.amount(Wire.text(body, "totalAmt"))) != 0) {
            return reply(head, BAD_MESSAGE, "总笔数或总金额与文件不符", null);
        }
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ledger.pay(batch + "-" + (i + 1), batch, Wire.text(body, "acctNo"), Wire.text(body, "acctName"),
                    row.getString("0"), row.getString("1"), row.size() > 5 ? row.getString("3") : "长沙银行",
                    Wire.amount(amountOf(row)), Wire.text(body, "summary"));
        }
        Wire.add(out, "batchNo", batch);
        return reply(head, "0000", "批次已受理", out);
    }

    /** Batch rows carry the amount in column 5, salary rows in column 2. */
    private static String amountOf(JSONObject row) {
        return row.size() > 5 ? row.getString("5") : row.getString("2");
    }

    private String query(Element head, Element body, Element out) {
        Ledger.Payment p = ledger.find(Wire.text(body, "reqSerialNo"));
        LocalDate day = Wire.date(Wire.text(body, "reqDate"), Wire.YMD);
        if (p == null || !p.time.toLocalDate().equals(day)) {
            return reply(head, NOT_FOUND, "原交易不存在", null);
        }
        Wire.add(out, "jnlStat", p.state);
        Wire.add(out, "jnlMsg", p.message);
        return reply(head, "0000", "交易成功", out);
    }

    private String batchQuery(Element head, Element body, Element out) {
        List<Ledger.Payment> list = ledger.batch(Wire.text(body, "batchNo"));
        if (list.isEmpty()) {
            return reply(head, NOT_FOUND, "批次不存在", null);
        }
        int start = Math.max(1, Integer.parseInt(Wire.text(body, "start")));
        int size = Integer.parseInt(Wire.text(body, "size"));
        Wire.add(out, "totalCount", list.size());
        Element array = Wire.add(out, "array");
        for (int i = start - 1; i < Math.min(list.size(), start - 1 + size); i++) {
            Ledger.Payment p = list.get(i);
            Element dto = Wire.add(array, "dto");
            Wire.add(dto, "oppAcctNo", p.rcvAcc);
            Wire.add(dto, "oppAcctName", p.rcvName);
            Wire.add(dto, "amt", p.amount.toPlainString());
            Wire.add(dto, "tfrStat", p.state);
            Wire.add(dto, "errMsg", p.message);
        }
        return reply(head, "0000", "交易成功", out);
    }

    private String reply(Element request, String code, String info, Element body) {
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
        ap.addContent(body == null ? new Element("body") : body);
        return Wire.print(ap, "GBK", false);
    }
}
