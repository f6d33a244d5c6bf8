// Stand-in for the CMBC (民生银行) bank-enterprise front that 024_services talks to: HTTP POST of GBK
// XML <CMBC trnCode=".."><requestHeader/><xDataBody/></CMBC>, answered with responseHeader/status.
// Not the bank's software: a plain replacement answering from the request's values.
package stubs.banks.cmbc;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class CmbcFrontStandIn extends BankStandIn {

    public static final String OK = "0";
    /** No such transaction (insId unknown). */
    public static final String NOT_FOUND = "E1602";
    /** Refused: payee account missing or bad amount. */
    public static final String REFUSED = "10109";
    public static final String DUPLICATE = "E1003";
    public static final String BAD_REQUEST = "E1000";

    private static final Charset GBK = Charset.forName("GBK");

    /** A payment the front took: its key (package or detail serial), payer, payee, amount, state. */
    record Payment(String key, String payer, String payee, String name, String bankCode, String bankName, BigDecimal amount,
                   String remark, LocalDate day, boolean ok) {
    }

    private final Map<String, Payment> singles = new ConcurrentHashMap<>();
    private final Map<String, List<Payment>> batches = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis() % 1000000L);

    @Override
    public List<String> bankVersions() {
        return List.of("CMBC_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            String answer = answer(body(exchange, GBK));
            exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=GBK");
            reply(exchange, answer, GBK);
        });
    }

    String answer(String request) {
        Element root;
        try {
            root = new SAXBuilder().build(new StringReader(request)).getRootElement();
        } catch (Exception e) {
            return out("", BAD_REQUEST, "报文格式错误", null);
        }
        String code = root.getAttributeValue("trnCode", "");
        Element body = root.getChild("xDataBody");
        if (body == null) {
            return out(code, BAD_REQUEST, "缺少xDataBody", null);
        }
        switch (code) {
            case "detailLoad":
            case "B2EVirtualTransDetailQryNew":
                return detail(code, body);
            case "Xfer":
            case "CostReimb":
            case "CostReimbGroup":
                return single(code, body);
            case "qryXfer":
                return querySingle(code, body);
            case "batchXfer":
            case "batchCostReimb":
            case "batchCostReimbNew":
                return batch(code, body);
            case "qryBatchXfer":
            case "qryBatchCostReimb":
            case "qryBatchCostReimbNew":
                return queryBatch(code, body);
            default:
                return out(code, BAD_REQUEST, "不支持的交易:" + code, null);
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String single(String code, Element body) {
        String insId = body.getChildTextTrim("insId");
        if (blank(insId) || singles.containsKey(insId)) {
            return out(code, DUPLICATE, "流水号为空或重复", null);
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(body.getChildTextTrim("amount"));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (blank(body.getChildTextTrim("acntToNo")) || amount.signum() <= 0) {
            return out(code, REFUSED, "收款账号或金额错误", null);
        }
        singles.put(insId, new Payment(insId, body.getChildTextTrim("acntNo"), body.getChildTextTrim("acntToNo"),
                body.getChildTextTrim("acntToName"), body.getChildTextTrim("bankCode"), body.getChildTextTrim("bankName"),
                amount, body.getChildTextTrim("explain"), LocalDate.now(), !blank(body.getChildTextTrim("acntToName"))));
        Element out = new Element("xDataBody");
        add(out, "trnId", body.getChildTextTrim("trnId"));
        add(out, "svrId", "S" + serial.incrementAndGet());
        add(out, "insId", insId);
        return out(code, OK, "交易已受理", out);
    }

    private String querySingle(String code, Element body) {
        Payment p = singles.get(String.valueOf(body.getChildTextTrim("insId")));
        if (p == null) {
            return out(code, NOT_FOUND, "交易不存在", null);
        }
        Element out = new Element("xDataBody");
        Element status = new Element("statusId");
        add(status, "statusCode", p.ok() ? "0" : "2");
        add(status, "statusSeverity", p.ok() ? "ok" : "error");
        add(status, "statusErrMsg", p.ok() ? "交易成功" : "户名不符");
        out.addContent(status);
        add(out, "insId", p.key());
        return out(code, OK, "ok", out);
    }

    /** Rows: batchXfer/New = detail|acc|name|bank code|bank name|amount|remark|flag; batchCostReimb = acc|name|remark|amount|detail. */
    private String batch(String code, Element body) {
        String insId = body.getChildTextTrim("insId");
        String content = body.getChildTextTrim("fileContent");
        if (blank(insId) || batches.containsKey(insId) || blank(content)) {
            return out(code, DUPLICATE, "批次号为空或重复或无明细", null);
        }
        String payer = body.getChildTextTrim("PayerAcNo") != null ? body.getChildTextTrim("PayerAcNo") : body.getChildTextTrim("payerAcNo");
        List<Payment> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (String line : content.split("\\^")) {
            String[] f = line.split("\\|", -1);
            boolean reimb = "batchCostReimb".equals(code);
            String key = reimb ? f[4] : f[0];
            String acc = reimb ? f[0] : f[1];
            String name = reimb ? f[1] : f[2];
            BigDecimal amount = new BigDecimal(reimb ? f[3] : f[5]);
            total = total.add(amount);
            rows.add(new Payment(key, payer, acc, name, reimb ? "" : f[3], reimb ? "" : f[4], amount, reimb ? f[2] : f[6], LocalDate.now(),
                    !blank(acc) && !blank(name) && amount.signum() > 0));
        }
        if (total.compareTo(new BigDecimal(body.getChildTextTrim("totalAmt"))) != 0
                || rows.size() != Integer.parseInt(body.getChildTextTrim("totalRow"))) {
            return out(code, REFUSED, "总笔数或总金额不符", null);
        }
        batches.put(insId, rows);
        Element out = new Element("xDataBody");
        add(out, "insId", insId);
        add(out, "svrId", "B" + serial.incrementAndGet());
        return out(code, OK, "批次已受理", out);
    }

    private String queryBatch(String code, Element body) {
        List<Payment> rows = batches.get(String.valueOf(body.getChildTextTrim("insId")));
        if (rows == null) {
            return out(code, NOT_FOUND, "批次不存在", null);
        }
        StringBuilder content = new StringBuilder();
        for (Payment p : rows) {
            if (content.length() > 0) {
                content.append('^');
            }
            String day = p.day().toString();
            String msg = p.ok() ? "成功" : "收款账户信息有误";
            if ("qryBatchCostReimb".equals(code)) {
                content.append(String.join("|", p.payee(), p.name(), p.remark(), p.amount().toPlainString(), p.ok() ? "10" : "20", msg, p.key()));
            } else if ("qryBatchXfer".equals(code)) {
                content.append(String.join("|", p.key(), p.payee(), p.name(), p.bankCode(), p.bankName(), p.amount().toPlainString(),
                        p.remark(), day, p.ok() ? "1" : "2", msg));
            } else {
                content.append(String.join("|", p.key(), p.payee(), p.name(), p.bankCode(), p.bankName(), p.amount().toPlainString(),
                        p.remark(), "0", day, "12:00:00", "N", "N", "N", "N", p.ok() ? "10" : "20", msg));
            }
        }
        Element out = new Element("xDataBody");
        Element status = new Element("statusId");
        add(status, "statusCode", "0");
        add(status, "statusSeverity", "ok");
        add(status, "statusErrMsg", "查询成功");
        out.addContent(status);
        Element transfers = new Element("batchTransfers");
        add(transfers, "fileContent", content.toString());
        out.addContent(transfers);
        return out(code, OK, "ok", out);
    }

    /**
     * The opening balance is made up from the account number, not read from a ledger as a bank
     * front would. The digits are folded modulo 100000, which leaves the last five digits, and
     * 600000 is added to them. For example, account 6226123456 gives 623456.00.
     */
    static BigDecimal opening(String accNo) {
        long n = 0;
        for (char c : accNo.toCharArray()) {
            n = Character.isDigit(c) ? (n * 10 + c - '0') % 100000 : n;
        }
        return new BigDecimal(600000 + n).setScale(2);
    }

    /** One credit a day and the successful payments out of the account; startNo is 1-based. */
    private String detail(String code, Element body) {
        String acc = body.getChildTextTrim("acntNo");
        LocalDate from;
        LocalDate to;
        int start;
        int rows;
        try {
            from = LocalDate.parse(body.getChildTextTrim("dateFrom"));
            to = LocalDate.parse(body.getChildTextTrim("dateTo"));
            start = Integer.parseInt(body.getChildTextTrim("startNo"));
            rows = Integer.parseInt(body.getChildTextTrim("queryRows"));
        } catch (RuntimeException e) {
            return out(code, BAD_REQUEST, "查询条件错误", null);
        }
        if (blank(acc) || to.isBefore(from) || start < 1 || rows < 1) {
            return out(code, BAD_REQUEST, "查询条件错误", null);
        }
        List<Payment> paid = new ArrayList<>(singles.values());
        batches.values().forEach(paid::addAll);
        List<Element> all = new ArrayList<>();
        BigDecimal balance = opening(acc);
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            // The incoming credit for each day is invented rather than a real account movement. It
            // is the day of the month times 100, plus 8, so the 15th gives 1508.00.
            BigDecimal in = new BigDecimal(d.getDayOfMonth() * 100 + 8).setScale(2);
            balance = balance.add(in);
            all.add(row("C" + d.format(DateTimeFormatter.BASIC_ISO_DATE) + acc.length(), d, "09:10:00", "2", in, balance, "6216" + d.getDayOfMonth(), "来款单位", "民生银行", "货款"));
            for (Payment p : paid) {
                if (acc.equals(p.payer()) && p.ok() && d.equals(p.day())) {
                    balance = balance.subtract(p.amount());
                    all.add(row("D" + p.key(), d, "15:20:00", "1", p.amount(), balance, p.payee(), p.name(), blank(p.bankName()) ? "民生银行" : p.bankName(), p.remark()));
                }
            }
        }
        Element out = new Element("xDataBody");
        add(out, "allNum", String.valueOf(all.size()));
        Element list = new Element("transList");
        for (int i = start - 1; i < Math.min(all.size(), start - 1 + rows); i++) {
            list.addContent(all.get(i));
        }
        add(out, "recordNumber", String.valueOf(list.getChildren().size()));
        out.addContent(list);
        return out(code, OK, "ok", out);
    }

    private static Element row(String svrId, LocalDate d, String time, String dc, BigDecimal amount, BigDecimal balance,
                               String opp, String oppName, String oppBank, String explain) {
        Element r = new Element("transInfo");
        add(r, "svrId", svrId);
        add(r, "transDate", d.toString());
        add(r, "transTime", time);
        add(r, "dcFlag", dc);
        add(r, "amount", amount.setScale(2).toPlainString());
        add(r, "balance", balance.toPlainString());
        add(r, "currency", "CNY");
        add(r, "oppAcntNo", opp);
        add(r, "oppAcntName", oppName);
        add(r, "oppBankName", oppBank);
        add(r, "explain", explain == null ? "" : explain);
        return r;
    }

    private static String out(String code, String status, String message, Element body) {
        Element root = new Element("CMBC");
        root.setAttribute("header", "100");
        root.setAttribute("version", "100");
        root.setAttribute("security", "none");
        root.setAttribute("lang", "chs");
        root.setAttribute("trnCode", code);
        Element head = new Element("responseHeader");
        Element st = new Element("status");
        add(st, "code", status);
        add(st, "severity", OK.equals(status) ? "info" : "error");
        add(st, "message", message);
        head.addContent(st);
        add(head, "dtServer", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        root.addContent(head);
        if (body != null) {
            root.addContent(body);
        }
        return new XMLOutputter(Format.getRawFormat().setEncoding("GBK")).outputString(new Document(root));
    }

    private static void add(Element parent, String name, String text) {
        parent.addContent(new Element(name).setText(text == null ? "" : text));
    }
}
