// Stand-in for the SCNX (四川农信) bank-enterprise front used by 051_dc: HTTP POST of GB18030 XML
// ROOT/HEAD/BODY (TC001 balance, TC005 detail, TC002/TC003/TC011/TC013 payments and the TC004/TC012/
// TC014 result queries). Not the bank's software: a plain replacement answering from the request.
package stubs.banks.scnx;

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

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class ScnxFrontStandIn extends BankStandIn {

    static final Charset CHARSET = Charset.forName("GB18030");
    public static final String OK = "000000";
    /** Refusals: bad message, duplicate business serial, unknown serial. */
    public static final String BAD_MESSAGE = "SC0001";
    public static final String DUPLICATE = "SC0002";
    public static final String NOT_FOUND = "SC0404";

    /** Accepted payments by BIZFLOW, with the code that took them. */
    private final Map<String, Element> payments = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return List.of("SCNX_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> reply(exchange, answer(body(exchange, CHARSET)), CHARSET));
    }

    String answer(String request) {
        Element root;
        try {
            root = new SAXBuilder().build(new StringReader(request)).getRootElement();
        } catch (Exception e) {
            return out(null, BAD_MESSAGE, "报文格式错误", null);
        }
        Element head = root.getChild("HEAD");
        Element body = root.getChild("BODY");
        String code = head.getChildTextTrim("TX_CODE");
        switch (code) {
            case "TC001":
                return balance(head, body);
            case "TC005":
                return detail(head, body);
            case "TC002":
            case "TC003":
            case "TC011":
            case "TC013":
                return pay(head, body);
            case "TC004":
            case "TC012":
            case "TC014":
                return query(head, body);
            default:
                return out(head, BAD_MESSAGE, "不支持的交易码" + code, null);
        }
    }

    /**
     * The balance comes only from the account number's hash: 600000 plus the absolute remainder of
     * hashCode mod 60000, at scale 2. Payments taken by pay never change it. The real bank front
     * reports the balance it holds for the account.
     */
    public static BigDecimal balanceOf(String accNo) {
        return new BigDecimal(600000 + Math.abs(accNo.hashCode() % 60000)).setScale(2);
    }

    private String balance(Element head, Element body) {
        String accNo = text(body, "TX_ACCT_NO");
        Element out = new Element("BODY");
        out.addContent(new Element("TX_ACCT_NO").setText(accNo));
        out.addContent(new Element("CUR_CD").setText(text(body, "CUR_CD")));
        out.addContent(new Element("CURR_BAL").setText(balanceOf(accNo).toPlainString()));
        out.addContent(new Element("AVAL_BAL").setText(balanceOf(accNo).subtract(new BigDecimal("300")).toPlainString()));
        return out(head, OK, "交易成功", out);
    }

    /** Two records a day from BGN_DT to END_DT (at most today), PG_SIZE to a page, pages from 1. */
    private String detail(Element head, Element body) {
        String accNo = text(body, "TX_ACCT_NO");
        LocalDate begin = date(text(body, "BGN_DT"));
        LocalDate end = date(text(body, "END_DT"));
        if (begin == null || end == null || end.isBefore(begin)) {
            return out(head, BAD_MESSAGE, "起止日期错误", null);
        }
        List<Element> rows = new ArrayList<>();
        BigDecimal balance = balanceOf(accNo);
        // Records are generated, not looked up. Each day up to END_DT and today gets one credit
        // and one debit of dayOfMonth*30+1 and +2; for example, the 5th gives 151.00 in and 152.00
        // out. The list is capped at 400 rows. The real bank returns the account's actual
        // transactions.
        for (LocalDate day = begin; !day.isAfter(end) && !day.isAfter(LocalDate.now()) && rows.size() < 400; day = day.plusDays(1)) {
            for (int i = 1; i <= 2; i++) {
                BigDecimal amount = new BigDecimal(day.getDayOfMonth() * 30 + i).setScale(2);
                balance = i == 1 ? balance.add(amount) : balance.subtract(amount);
                Element row = new Element("DETAIL");
                row.addContent(new Element("SERV_PTY_TX_DT").setText(day.format(DateTimeFormatter.BASIC_ISO_DATE)));
                row.addContent(new Element("TX_TM").setText(i == 1 ? "101010" : "153020"));
                row.addContent(new Element("KEPACCT_SN").setText("K" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + i));
                row.addContent(new Element("ORDR_NUM").setText(String.valueOf(i)));
                row.addContent(new Element("CUR_CD").setText("CNY"));
                row.addContent(new Element("DR_CR_FLG").setText(i == 1 ? "C" : "D"));
                row.addContent(new Element("TX_AMT").setText(amount.toPlainString()));
                row.addContent(new Element("ACCT_BAL").setText(balance.toPlainString()));
                row.addContent(new Element("CNTPTY_ACCT_NO").setText("62" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + i));
                row.addContent(new Element("CNTPTY_ACCT_NM").setText(i == 1 ? "成都客户" : "绵阳供应商"));
                row.addContent(new Element("CNTPTY_BNK_NM").setText("四川农信"));
                row.addContent(new Element("ABSTRACT").setText(i == 1 ? "收款" : "付款"));
                rows.add(row);
            }
        }
        int size = Math.max(1, Integer.parseInt(text(body, "PG_SIZE")));
        int page = Math.max(1, Integer.parseInt(text(body, "PG_NO")));
        Element out = new Element("BODY");
        out.addContent(new Element("TOTAL_NUM").setText(String.valueOf(rows.size())));
        out.addContent(new Element("TOTAL_PAGE").setText(String.valueOf((rows.size() + size - 1) / size)));
        Element loop = new Element("LOOP");
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            loop.addContent(rows.get(i));
        }
        out.addContent(loop);
        return out(head, OK, "交易成功", out);
    }

    private String pay(Element head, Element body) {
        String flow = text(body, "BIZFLOW");
        if (flow.isEmpty() || payments.containsKey(flow)) {
            return out(head, DUPLICATE, "业务流水号重复", null);
        }
        // A payment is only stored under its BIZFLOW; no funds move. Its later status is worked
        // out in query from the amount against balanceOf alone, whereas the real bank settles the
        // payment.
        Element kept = body.clone();
        kept.setAttribute("code", text(head, "TX_CODE"));
        payments.put(flow, kept);
        return out(head, OK, "交易已受理", new Element("BODY").addContent(new Element("BIZFLOW").setText(flow)));
    }

    /** S (success) unless the amount exceeds the payer's balance (F). */
    private String query(Element head, Element body) {
        Element kept = payments.get(text(body, "BIZFLOW"));
        if (kept == null || !text(kept, "PAY_PTY_ACCT_NO").equals(text(body, "PAY_PTY_ACCT_NO"))) {
            return out(head, NOT_FOUND, "查无此交易", null);
        }
        boolean overdrawn = new BigDecimal(text(kept, "TX_AMT")).compareTo(balanceOf(text(kept, "PAY_PTY_ACCT_NO"))) > 0;
        Element detail = new Element("DETAIL");
        detail.addContent(new Element("BIZFLOW").setText(text(kept, "BIZFLOW")));
        detail.addContent(new Element("TX_AMT").setText(text(kept, "TX_AMT")));
        detail.addContent(new Element("TXSTUSCD").setText(overdrawn ? "F" : "S"));
        detail.addContent(new Element("MSG").setText(overdrawn ? "余额不足" : "交易成功"));
        Element out = new Element("BODY");
        out.addContent(new Element("TOTAL_NUM").setText("1"));
        out.addContent(new Element("LOOP").addContent(detail));
        return out(head, OK, "交易成功", out);
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Element e, String name) {
        String value = e == null ? null : e.getChildTextTrim(name);
        return value == null ? "" : value;
    }

    private static String out(Element in, String code, String message, Element body) {
        Element root = new Element("ROOT");
        Element head = new Element("HEAD");
        root.addContent(head);
        head.addContent(new Element("TX_CODE").setText(text(in, "TX_CODE")));
        head.addContent(new Element("REQ_SEQ_NO").setText(text(in, "REQ_SEQ_NO")));
        head.addContent(new Element("TX_DATE").setText(LocalDateTime.now().format(DateTimeFormatter.BASIC_ISO_DATE)));
        head.addContent(new Element("RET_CODE").setText(code));
        head.addContent(new Element("RET_MSG").setText(message));
        root.addContent(body == null ? new Element("BODY") : body);
        return new XMLOutputter(Format.getCompactFormat().setEncoding("GB18030")).outputString(new org.jdom2.Document(root));
    }
}
