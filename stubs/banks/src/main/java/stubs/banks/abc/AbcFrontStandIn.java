// Stand-in for the ABC (农业银行) front machine (001_query ABC_DC, 002_ecny ABC_ECNY): TCP, GBK, a 7-character
// head ("0" + byte length, space-padded) + <ap/> XML; batch result files written to the front's file folder.
// Not the bank's software: answers from the request's own values.
package stubs.banks.abc;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;

import stubs.banks.BankStandIn;
import stubs.banks.bcs.Ledger;
import stubs.banks.bcs.Wire;

public class AbcFrontStandIn extends BankStandIn {

    public static final Charset GBK = Charset.forName("GBK");
    /** Refusals: no such record (the bank's 1015), duplicate serial (BT06), bad message. */
    public static final String NOT_FOUND = "1015";
    public static final String DUPLICATE = "BT06";
    public static final String BAD_MESSAGE = "2001";

    /** A current-to-fixed or notice deposit the bank holds (made before the query). */
    public static final class Deposit {
        String accNo;
        String currency;
        String prdSeq;
        String notifyId;
        BigDecimal amount;
        String rate;
        LocalDate open;
        int months;
        /** The deposit's own result: 0000 made, else the bank's refusal code and text. */
        String code = "0000";
        String info = "交易成功";
    }

    private final Ledger ledger = new Ledger();
    private final Map<String, Deposit> deposits = new ConcurrentHashMap<>();
    private final AtomicLong files = new AtomicLong();
    private volatile Path fileDir;

    @Override
    public List<String> bankVersions() {
        return List.of("ABC_DC", "ABC_ECNY");
    }

    @Override
    protected int serve(int port) throws IOException {
        int bound = tcp(port, this::handle);
        if (fileDir == null) {
            String configured = Wire.settingsProperty(bound, "BatchFilePath");
            fileDir = Paths.get(configured != null && !configured.isEmpty() ? configured
                    : System.getProperty("java.io.tmpdir") + "/abc-front-files");
        }
        return bound;
    }

    /** The folder the batch result files go to (the bank login's BatchFilePath). */
    public AbcFrontStandIn fileDir(Path dir) {
        this.fileDir = dir;
        return this;
    }

    /** A deposit made earlier on the account; CQRA26 finds it by prdSeq, CQRA28 by notifyId. */
    public void deposit(String accNo, String currency, String prdSeq, String notifyId, BigDecimal amount, String rate,
                        LocalDate open, int months) {
        Deposit d = new Deposit();
        d.accNo = accNo;
        d.currency = currency;
        d.prdSeq = prdSeq;
        d.notifyId = notifyId;
        d.amount = amount;
        d.rate = rate;
        d.open = open;
        d.months = months;
        deposits.put(prdSeq, d);
    }

    /** The deposits the settings ship for this front's bank login (bank_side_records), made or refused. */
    @Override
    public void load(JSONObject settings, JSONObject login) {
        for (JSONObject r : records(settings, login)) {
            deposit(r.getString("accno"), r.getString("currency"), r.getString("serial"), r.getString("notifyid"),
                    r.getBigDecimal("amount"), r.getString("rate"), LocalDate.parse(r.getString("time").substring(0, 10)),
                    r.getIntValue("months"));
            if ("refused".equals(r.getString("outcome"))) {
                deposits.get(r.getString("serial")).code = r.getString("code");
                deposits.get(r.getString("serial")).info = r.getString("message");
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String head = new String(Wire.read(in, 7), GBK);
        int length = Integer.parseInt(head.substring(1).trim());
        byte[] xml = answer(new String(Wire.read(in, length), GBK)).getBytes(GBK);
        StringBuilder out = new StringBuilder("0").append(xml.length);
        while (out.length() < 7) {
            out.append(' ');
        }
        OutputStream os = socket.getOutputStream();
        os.write(out.toString().getBytes(GBK));
        os.write(xml);
        os.flush();
        socket.shutdownOutput();
    }

    String answer(String xml) {
        Element ap = Wire.parse(xml);
        if (ap == null) {
            return reply(null, BAD_MESSAGE, "报文格式错误");
        }
        String code = Wire.text(ap, "CCTransCode");
        Element dcep = ap.getChild("Dcep");
        try {
            switch (code) {
                case "CQRA26":
                    return cqra26(ap);
                case "CQRA28":
                    return cqra28(ap);
                case "CMRB31":
                case "CMRB27":
                    return pay(ap, dcep, Wire.text(dcep, "dbAccNo"), Wire.text(dcep, "dbAccName"), Wire.text(dcep, "crAccNo"), Wire.text(dcep, "crAccName"));
                case "CMRB25":
                case "CMRB26":
                case "CMRB28":
                    return pay(ap, dcep, Wire.text(dcep, "crAccNo"), Wire.text(dcep, "crAccName"), Wire.text(dcep, "dbAccNo"), Wire.text(dcep, "dbAccName"));
                case "CMRB32":
                    return query(ap, dcep);
                default:
                    return reply(ap, BAD_MESSAGE, "不支持的交易" + code);
            }
        } catch (IOException e) {
            return reply(ap, "BT05", "报表文件传输失败");
        }
    }

    private String cqra26(Element ap) throws IOException {
        Element cmp = ap.getChild("Cmp");
        Deposit d = deposits.get(Wire.text(ap.getChild("Corp"), "PrdSeq"));
        if (d == null || !sameAccount(cmp, d.accNo)) {
            return reply(ap, NOT_FOUND, "没有查到交易流水信息");
        }
        StringBuilder file = new StringBuilder();
        for (Deposit x : deposits.values()) {
            if (sameAccount(cmp, x.accNo)) {
                file.append(String.join("|", x.accNo, x.currency, x.prdSeq.length() > 4 ? x.prdSeq.substring(x.prdSeq.length() - 4) : x.prdSeq,
                        Wire.money(x.amount), x.rate, x.open.format(Wire.YMD), x.months + "M",
                        x.open.plusMonths(x.months).format(Wire.YMD), x.code, x.info, Wire.text(cmp, "DbProv"), "01", "0", x.prdSeq)).append("|\n");
            }
        }
        return fileReply(ap, "CQRA26", file.toString());
    }

    private String cqra28(Element ap) throws IOException {
        Element cmp = ap.getChild("Cmp");
        LocalDate from = Wire.date(Wire.text(cmp, "NotesStartDate"), Wire.YMD);
        LocalDate to = Wire.date(Wire.text(cmp, "NotesEndDate"), Wire.YMD);
        if (from == null || to == null) {
            return reply(ap, BAD_MESSAGE, "通知日期无效");
        }
        StringBuilder file = new StringBuilder();
        for (Deposit x : deposits.values()) {
            if (sameAccount(cmp, x.accNo) && x.notifyId != null && !x.open.isBefore(from) && !x.open.isAfter(to)) {
                file.append(String.join("|", x.accNo, x.currency, x.prdSeq, Wire.money(x.amount), x.open.format(Wire.YMD),
                        x.open.plusDays(7).format(Wire.YMD), x.notifyId, "1", "", "", "", x.code, x.info,
                        Wire.text(cmp, "BankNo"), "")).append("|\n");
            }
        }
        if (file.length() == 0) {
            return reply(ap, NOT_FOUND, "没有查到交易流水信息");
        }
        return fileReply(ap, "CQRA28", file.toString());
    }

    /** The message names an account by DbProv and its 15- or 19-digit number; a 17-digit account is both together. */
    private static boolean sameAccount(Element cmp, String accNo) {
        String number = Wire.text(cmp, "DbAccNo");
        return number.equals(accNo) || (Wire.text(cmp, "DbProv") + number).equals(accNo);
    }

    private String fileReply(Element ap, String code, String content) throws IOException {
        Files.createDirectories(fileDir);
        String name = code + "_" + Wire.text(ap, "ReqSeqNo") + "_" + files.incrementAndGet() + ".txt";
        Files.write(fileDir.resolve(name), content.getBytes(GBK));
        Element out = base(ap, "0000", "交易成功");
        Wire.add(out, "FileFlag", "1");
        Wire.add(Wire.add(out, "Cmp"), "BatchFileName", name);
        return Wire.print(out, "GBK", true);
    }

    /**
     * No account, name or balance is checked here: any payment whose ReqSeqNo is non-empty and new
     * to the in-memory ledger is accepted with 0000, whereas a bank's front refuses payments from
     * accounts it does not hold.
     */
    private String pay(Element ap, Element dcep, String payAcc, String payName, String rcvAcc, String rcvName) {
        String serial = Wire.text(ap, "ReqSeqNo");
        if (dcep == null) {
            return reply(ap, BAD_MESSAGE, "缺少Dcep");
        }
        if (serial.isEmpty() || ledger.exists(serial)) {
            return reply(ap, DUPLICATE, "批量交易流水号重复");
        }
        Ledger.Payment p = ledger.pay(serial, null, payAcc, payName, rcvAcc, rcvName, Wire.text(dcep, "dbBranchNo"),
                Wire.amount(Wire.text(dcep, "transAmt")), Wire.text(dcep, "transAbs"));
        Element out = base(ap, "0000", "交易已受理");
        Wire.add(Wire.add(out, "Dcep"), "transSeqNo", p.journal);
        return Wire.print(out, "GBK", true);
    }

    private String query(Element ap, Element dcep) {
        Ledger.Payment p = ledger.find(Wire.text(dcep, "reqSeqNo"));
        LocalDate day = Wire.date(Wire.text(dcep, "vfReqDate"), Wire.YMD);
        if (p == null || !p.time.toLocalDate().equals(day)) {
            return reply(ap, NOT_FOUND, "没有查到交易流水信息");
        }
        Element out = base(ap, "0000", "交易成功");
        Element d = Wire.add(out, "Dcep");
        Wire.add(d, "transStatus", "S".equals(p.state) ? "SUCCESS" : "FAIL");
        Wire.add(d, "retCode", "S".equals(p.state) ? "0000" : "1001");
        Wire.add(d, "info", p.message);
        return Wire.print(out, "GBK", true);
    }

    private Element base(Element request, String code, String info) {
        Element out = new Element("ap");
        Wire.add(out, "CCTransCode", Wire.text(request, "CCTransCode"));
        Wire.add(out, "ReqSeqNo", Wire.text(request, "ReqSeqNo"));
        Wire.add(out, "RespSource", "0");
        LocalDateTime now = LocalDateTime.now();
        Wire.add(out, "RespSeqNo", now.format(Wire.YMD) + now.format(Wire.HMS));
        Wire.add(out, "RespDate", now.format(Wire.YMD));
        Wire.add(out, "RespTime", now.format(Wire.HMS));
        Wire.add(out, "RespCode", code);
        Wire.add(out, "RespInfo", info);
        Wire.add(out, "RxtInfo", "");
        return out;
    }

    private String reply(Element request, String code, String info) {
        return Wire.print(base(request, code, info), "GBK", true);
    }
}
