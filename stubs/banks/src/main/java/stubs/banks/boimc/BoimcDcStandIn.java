// Stand-in for the Bank of Inner Mongolia enterprise front machine (bank version BOIMC_DC): GBK
// XML Message/Head/Body over HTTP. A plain replacement for tests and tries, not the bank's software.
package stubs.banks.boimc;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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

/**
 * Transfers are kept only in this object's memory under their ERPJnlNo, and balances and
 * statements come from formulas on account and date, unlike the bank's front machine, which
 * reports its real accounts.
 */
public class BoimcDcStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    record Transfer(String jnlNo, String payer, String payee, String payeeName, BigDecimal amount, String remark,
                    LocalDate date, boolean ok) {
    }

    private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();
    private final AtomicLong jnl = new AtomicLong(100000);

    @Override
    public List<String> bankVersions() {
        return List.of("BOIMC_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String text = body(exchange, GBK);
        Element out;
        try {
            Element in = new SAXBuilder().build(new StringReader(text)).getRootElement();
            out = answer(in);
        } catch (Exception e) {
            out = message("B2E9999", "bad request: " + e.getMessage());
        }
        StringWriter w = new StringWriter();
        new XMLOutputter(Format.getRawFormat().setEncoding("GBK")).output(new Document(out), w);
        reply(exchange, w.toString(), GBK);
    }

    private Element answer(Element in) {
        Element head = in.getChild("Head");
        Element body = in.getChild("Body");
        if (head == null || body == null) {
            return message("B2E0001", "Head or Body missing");
        }
        String code = String.valueOf(head.getChildText("TrsCode"));
        switch (code) {
            case "B2EActBalQry":
                return balance(body);
            case "B2EActTrsQry":
                return detail(body);
            case "B2EInnerTrs":
            case "B2EOuterTrs":
                return transfer(head, body);
            case "B2ETrsResultQry":
                return result(body);
            default:
                return message("B2E0002", "unknown TrsCode " + code);
        }
    }

    private Element balance(Element body) {
        Element list = body.getChild("List");
        if (list == null || list.getChildren("Map").isEmpty()) {
            return message("B2E0003", "no account in List");
        }
        Element out = message("000000", "success");
        Element outList = new Element("List");
        out.getChild("Body").addContent(outList);
        for (Element map : list.getChildren("Map")) {
            String acNo = map.getChildText("AcNo");
            Element r = new Element("Map");
            r.addContent(new Element("AcNo").setText(acNo));
            if (acNo == null || acNo.isEmpty()) {
                r.addContent(new Element("ReturnCode").setText("B2E1001"));
                r.addContent(new Element("ReturnMsg").setText("AcNo is empty"));
            } else {
                BigDecimal bal = balanceOf(acNo, LocalDate.now());
                r.addContent(new Element("ReturnCode").setText("000000"));
                r.addContent(new Element("ReturnMsg").setText("success"));
                r.addContent(new Element("Currency").setText("CNY"));
                r.addContent(new Element("Balance").setText(bal.toPlainString()));
                r.addContent(new Element("AvailBal").setText(bal.subtract(new BigDecimal("10.00")).toPlainString()));
                r.addContent(new Element("BankAcType").setText("1"));
            }
            outList.addContent(r);
        }
        return out;
    }

    private Element detail(Element body) {
        String acNo = body.getChildText("AcNo");
        LocalDate begin = LocalDate.parse(body.getChildText("BeginDate"), DATE);
        LocalDate end = LocalDate.parse(body.getChildText("EndDate"), DATE);
        if (acNo == null || acNo.isEmpty() || end.isBefore(begin)) {
            return message("B2E2001", "AcNo is empty or EndDate before BeginDate");
        }
        Element out = message("000000", "success");
        Element list = new Element("List");
        out.getChild("Body").addContent(list);
        int seq = 1;
        // Makes up one credit for each day in the range, where the bank lists only bookings that
        // really took place.
        for (LocalDate d = begin; !d.isAfter(end); d = d.plusDays(1)) {
            BigDecimal amount = BigDecimal.valueOf(Math.abs((long) (acNo + d).hashCode()) % 80000 + 100, 2);
            list.addContent(record(acNo, d, "101500", seq++, "L" + d.format(DATE) + "01", "C", amount,
                    balanceOf(acNo, d), "6217000000001", "Customer " + d.getDayOfMonth(), "BOIMC", "sales receipt"));
        }
        for (Transfer t : transfers.values()) {
            if (t.ok && t.payer.equals(acNo) && !t.date.isBefore(begin) && !t.date.isAfter(end)) {
                list.addContent(record(acNo, t.date, "140000", seq++, t.jnlNo, "D", t.amount, balanceOf(acNo, t.date),
                        t.payee, t.payeeName, "", t.remark));
            }
        }
        return out;
    }

    private static Element record(String acNo, LocalDate d, String time, int seq, String logNo, String cd, BigDecimal amount,
                                  BigDecimal balance, String opp, String oppName, String oppBank, String remark) {
        Element m = new Element("Map");
        m.addContent(new Element("AcNo").setText(acNo));
        m.addContent(new Element("TransDate").setText(d.format(DATE)));
        m.addContent(new Element("TransTime").setText(time));
        m.addContent(new Element("DetailSequence").setText(String.valueOf(seq)));
        m.addContent(new Element("LogNo").setText(logNo));
        m.addContent(new Element("CDFlag").setText(cd));
        m.addContent(new Element("Amount").setText(amount.toPlainString()));
        m.addContent(new Element("Balance").setText(balance.toPlainString()));
        m.addContent(new Element("OppAcNo").setText(opp));
        m.addContent(new Element("OppAcName").setText(oppName));
        m.addContent(new Element("OppBankName").setText(oppBank));
        m.addContent(new Element("Remark").setText(remark == null ? "" : remark));
        return m;
    }

    private Element transfer(Element head, Element body) {
        String jnlNo = head.getChildText("ERPJnlNo");
        if (jnlNo == null || jnlNo.isEmpty()) {
            return message("B2E3001", "ERPJnlNo is empty");
        }
        if (transfers.containsKey(jnlNo)) {
            return message("B2E3002", "duplicate ERPJnlNo " + jnlNo);
        }
        BigDecimal amount = new BigDecimal(body.getChildText("Amount"));
        String payer = body.getChildText("PayerAcNo");
        String payee = body.getChildText("PayeeAcNo");
        // The bank takes the order and turns it down later when payee = payer or the amount is not positive.
        boolean ok = amount.signum() > 0 && payee != null && !payee.equals(payer);
        transfers.put(jnlNo, new Transfer(jnlNo, payer, payee, body.getChildText("PayeeAcName"), amount,
                body.getChildText("Remark"), LocalDate.now(), ok));
        return state("000000", "accepted", "2");
    }

    private Element result(Element body) {
        String jnlNo = body.getChildText("HistoryERPJnlNo");
        Transfer t = transfers.get(jnlNo);
        if (t == null) {
            return state("B2E4004", "no transfer with ERPJnlNo " + jnlNo, "");
        }
        return state("000000", t.ok ? "done" : "refused: bad payee or amount", t.ok ? "0" : "1");
    }

    private Element state(String code, String msg, String trsState) {
        Element out = message("000000", "success");
        Element map = new Element("Map");
        map.addContent(new Element("ReturnCode").setText(code));
        map.addContent(new Element("ReturnMsg").setText(msg));
        map.addContent(new Element("TrsStateCode").setText(trsState));
        out.getChild("Body").addContent(new Element("List").addContent(map));
        return out;
    }

    static BigDecimal balanceOf(String acNo, LocalDate d) {
        // A formula stands in for the bank's booked balance: 3,000,000 cents plus the account hash
        // remainder (below 2,000,000) plus 77 cents per day of the year, at scale 2. Transfers
        // never lower it. Day 10 adds 770 cents, which is 7.70.
        return BigDecimal.valueOf(3_000_000L + Math.abs((long) acNo.hashCode()) % 2_000_000L + d.getDayOfYear() * 77L, 2);
    }

    private Element message(String code, String msg) {
        Element m = new Element("Message");
        Element head = new Element("Head");
        head.addContent(new Element("IBSReturnCode").setText(code));
        head.addContent(new Element("IBSReturnMsg").setText(msg));
        head.addContent(new Element("IBSJnlNo").setText(String.valueOf(jnl.incrementAndGet())));
        m.addContent(head);
        m.addContent(new Element("Body"));
        return m;
    }
}
