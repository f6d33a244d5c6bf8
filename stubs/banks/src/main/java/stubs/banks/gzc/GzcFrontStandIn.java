// Stand-in for the GZC (赣州银行) bank-enterprise front (HTTP, XML Message/Head/Body in UTF-8) that
// 033_dc talks to. Not the bank's software: a plain replacement answering from the request's values.
package stubs.banks.gzc;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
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

public class GzcFrontStandIn extends BankStandIn {

    public static final String OK = "00000000";
    /** Refusals: bad message, unknown original journal, duplicate journal, bad amount. */
    public static final String BAD_MESSAGE = "YQLT0001";
    public static final String NOT_FOUND = "YQLT0004";
    public static final String DUPLICATE = "YQLT0005";
    public static final String BAD_AMOUNT = "YQLT0006";
    /** State of a transfer the bank carried out; only these move the balance and the detail. */
    static final String ACCEPTED = "0";

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Accepted transfers by bank journal number. */
    private final Map<String, Element> transfers = new ConcurrentHashMap<>();
    private final Map<String, String> journalsByEntJnlNo = new ConcurrentHashMap<>();
    private final AtomicLong journal = new AtomicLong(System.currentTimeMillis() % 100000000L);

    @Override
    public List<String> bankVersions() {
        return List.of("GZC_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            String answer = answer(body(exchange, StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", "application/xml;charset=utf-8");
            reply(exchange, answer, StandardCharsets.UTF_8);
        });
    }

    String answer(String request) {
        Element in;
        try {
            in = new SAXBuilder().build(new StringReader(request)).getRootElement();
        } catch (Exception e) {
            return out(null, BAD_MESSAGE, "报文格式错误", null);
        }
        Element head = in.getChild("Head");
        Element body = in.getChild("Body");
        String code = head == null ? "" : head.getChildTextTrim("E2BTrsCode");
        if (body == null) {
            return out(head, BAD_MESSAGE, "缺少Body", null);
        }
        switch (code) {
            case "10000000":
                return balance(head, body);
            case "10000001":
                return detail(head, body);
            case "10000002":
                return pay(head, body);
            case "10000003":
                return query(head, body);
            default:
                return out(head, BAD_MESSAGE, "不支持的交易码" + code, null);
        }
    }

    /** Opening balance of an account: derived from its number. */
    static BigDecimal opening(String accNo) {
        // Only the last five digits survive the modulo. For example, 6200123456789 keeps 56789, so
        // the opening balance is 1056789.00. The bank reports the account's actual balance
        // instead.
        long digits = 0;
        for (char c : accNo.toCharArray()) {
            digits = Character.isDigit(c) ? (digits * 10 + (c - '0')) % 100000 : digits;
        }
        return new BigDecimal(1000000 + digits).setScale(2);
    }

    private BigDecimal paidFrom(String accNo) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Element t : transfers.values()) {
            if (accNo.equals(t.getChildTextTrim("PyAcctNo")) && ACCEPTED.equals(t.getChildTextTrim("State"))) {
                sum = sum.add(new BigDecimal(t.getChildTextTrim("Amt")));
            }
        }
        return sum;
    }

    private String balance(Element head, Element body) {
        Element acList = body.getChild("AcList");
        if (acList == null) {
            return out(head, BAD_MESSAGE, "缺少AcList", null);
        }
        Element outBody = new Element("Body");
        Element list = new Element("List");
        outBody.addContent(list);
        for (Element map : acList.getChildren("Map")) {
            String accNo = map.getChildTextTrim("AC_NO");
            BigDecimal balance = opening(accNo).subtract(paidFrom(accNo));
            Element row = new Element("Map");
            add(row, "AC_NO", accNo);
            add(row, "ACCT_CCY_CD", map.getChildTextTrim("ACCT_CCY_CD"));
            add(row, "Balance", balance.toPlainString());
            add(row, "AvailBal", balance.toPlainString());
            list.addContent(row);
        }
        return out(head, OK, "交易成功", outBody);
    }

    /** The account's entries between the dates: one credit a day plus the accepted transfers. */
    private List<Element> entries(String accNo, String currency, LocalDate from, LocalDate to) {
        List<Element> rows = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            Element row = new Element("Map");
            add(row, "REFNBR", "C" + d.format(YMD) + tail(accNo));
            add(row, "ETYDAT", d.toString());
            add(row, "ETYTIM", "09:30:00");
            add(row, "DEBIT_LND_FLG", "1");
            add(row, "PyAcctNo", accNo);
            add(row, "Amount", new BigDecimal(100 + d.getDayOfMonth()).setScale(2).toPlainString());
            add(row, "TX_CNTPTY_ACCT_NUM", "6200" + d.format(YMD));
            add(row, "TXN_CNTPTY_NM", "来款单位" + d.getDayOfMonth());
            add(row, "ACCT_CCY_CD", currency);
            add(row, "Remark", "货款");
            add(row, "Uses1", "货款");
            rows.add(row);
        }
        for (Element t : transfers.values()) {
            LocalDate d = LocalDate.parse(t.getChildTextTrim("ETYDAT"));
            if (accNo.equals(t.getChildTextTrim("PyAcctNo")) && ACCEPTED.equals(t.getChildTextTrim("State"))
                    && !d.isBefore(from) && !d.isAfter(to)) {
                Element row = new Element("Map");
                add(row, "REFNBR", t.getChildTextTrim("E2BjnlNo"));
                add(row, "ETYDAT", d.toString());
                add(row, "ETYTIM", t.getChildTextTrim("ETYTIM"));
                add(row, "DEBIT_LND_FLG", "0");
                add(row, "PyAcctNo", accNo);
                add(row, "Amount", t.getChildTextTrim("Amt"));
                add(row, "TX_CNTPTY_ACCT_NUM", t.getChildTextTrim("TX_CNTPTY_ACCT_NUM"));
                add(row, "TXN_CNTPTY_NM", t.getChildTextTrim("TXN_CNTPTY_NM"));
                add(row, "ACCT_CCY_CD", t.getChildTextTrim("ACCT_CCY_CD"));
                add(row, "Remark", "转账");
                add(row, "Uses1", "转账");
                rows.add(row);
            }
        }
        return rows;
    }

    private String detail(Element head, Element body) {
        String accNo = body.getChildTextTrim("AC_NO");
        LocalDate from;
        LocalDate to;
        int page;
        int size;
        try {
            from = LocalDate.parse(body.getChildTextTrim("BeginDate"), YMD);
            to = LocalDate.parse(body.getChildTextTrim("EndDate"), YMD);
            page = Integer.parseInt(body.getChildTextTrim("PageIndex"));
            size = Integer.parseInt(body.getChildTextTrim("PageSize"));
        } catch (RuntimeException e) {
            return out(head, BAD_MESSAGE, "查询条件错误", null);
        }
        if (accNo == null || accNo.isEmpty() || to.isBefore(from) || page < 1 || size < 1) {
            return out(head, BAD_MESSAGE, "查询条件错误", null);
        }
        List<Element> rows = entries(accNo, body.getChildTextTrim("ACCT_CCY_CD"), from, to);
        int start = Math.min((page - 1) * size, rows.size());
        int end = Math.min(start + size, rows.size());
        Element outBody = new Element("Body");
        add(outBody, "Size", String.valueOf(end - start));
        add(outBody, "TotalSize", String.valueOf(rows.size()));
        Element list = new Element("List");
        for (Element row : rows.subList(start, end)) {
            list.addContent(row.clone());
        }
        outBody.addContent(list);
        return out(head, OK, "交易成功", outBody);
    }

    private String pay(Element head, Element body) {
        String entJnlNo = head.getChildTextTrim("EntJnlNo");
        if (entJnlNo == null || entJnlNo.isEmpty()) {
            return out(head, BAD_MESSAGE, "企业流水号为空", null);
        }
        if (journalsByEntJnlNo.containsKey(entJnlNo)) {
            return out(head, DUPLICATE, "企业流水号重复", null);
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(body.getChildTextTrim("Amt"));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return out(head, BAD_AMOUNT, "交易金额错误", null);
        }
        // Journal numbers come from a counter seeded from the clock, and only transfers kept in
        // this instance's map can be queried.
        String jnl = "GZC" + journal.incrementAndGet();
        Element t = body.clone();
        LocalDateTime now = LocalDateTime.now();
        add(t, "E2BjnlNo", jnl);
        add(t, "ETYDAT", now.toLocalDate().toString());
        add(t, "ETYTIM", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        // A payee without an account number is refused by the bank after acceptance.
        String payee = body.getChildTextTrim("TX_CNTPTY_ACCT_NUM");
        add(t, "State", payee == null || payee.isEmpty() ? "1" : ACCEPTED);
        transfers.put(jnl, t);
        journalsByEntJnlNo.put(entJnlNo, jnl);
        Element outBody = new Element("Body");
        add(outBody, "State", "3");
        return out(head, OK, "交易成功", outBody, jnl);
    }

    private String query(Element head, Element body) {
        String jnl = body.getChildTextTrim("OLDGobalSeq");
        Element t = jnl == null ? null : transfers.get(jnl);
        if (t == null) {
            return out(head, NOT_FOUND, "原交易不存在", null);
        }
        Element outBody = new Element("Body");
        add(outBody, "State", t.getChildTextTrim("State"));
        add(outBody, "Amt", t.getChildTextTrim("Amt"));
        return out(head, OK, "交易成功", outBody);
    }

    private String out(Element head, String code, String msg, Element body) {
        return out(head, code, msg, body, "GZC" + journal.incrementAndGet());
    }

    private String out(Element head, String code, String msg, Element body, String jnl) {
        Element root = new Element("Message");
        Element h = new Element("Head");
        root.addContent(h);
        add(h, "E2BRejCode", code);
        add(h, "E2BRejMsg", msg);
        add(h, "E2BjnlNo", jnl);
        add(h, "EntTrsDate", head == null ? "" : head.getChildTextTrim("EntTrsDate"));
        add(h, "EntTimestamp", head == null ? "" : head.getChildTextTrim("EntTimestamp"));
        add(h, "EntUserId", head == null ? "" : head.getChildTextTrim("EntUserId"));
        add(h, "EntJnlNo", head == null ? "" : head.getChildTextTrim("EntJnlNo"));
        if (body != null) {
            root.addContent(body);
        }
        return new XMLOutputter(Format.getRawFormat().setEncoding("UTF-8")).outputString(new Document(root));
    }

    private static void add(Element parent, String name, String text) {
        parent.addContent(new Element(name).setText(text == null ? "" : text));
    }

    private static String tail(String accNo) {
        return accNo.length() > 6 ? accNo.substring(accNo.length() - 6) : accNo;
    }
}
