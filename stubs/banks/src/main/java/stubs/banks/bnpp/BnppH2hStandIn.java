// Stand-in for the BNPP host-to-host proxy service (bank version BNPP_H2H): UTF-8 XML over HTTP,
// messages simulator → head/body. A plain replacement for tests and tries, not the bank's software.
package stubs.banks.bnpp;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

/**
 * Answers come from maps held only in this object's memory and from formulas on account and date,
 * unlike the bank's host, which reports its real accounts; a payment is judged at once and kept by
 * its itemSequence for later queries and statements.
 */
public class BnppH2hStandIn extends BankStandIn {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    record Payment(String seq, String accNo, String currency, BigDecimal amount, String payee, String payeeName,
                   String explanation, LocalDate date, boolean ok) {
    }

    private final Map<String, Payment> payments = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return List.of("BNPP_H2H");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String text = body(exchange, StandardCharsets.UTF_8);
        Element out = new Element("simulator");
        try {
            Element in = new SAXBuilder().build(new StringReader(text)).getRootElement();
            Element head = in.getChild("head");
            Element reqPara = in.getChild("body") == null ? null : in.getChild("body").getChild("reqPara");
            if (head == null || reqPara == null || reqPara.getChild("list") == null) {
                out.addContent(head("SYS_ERROR", "head or body/reqPara/list missing"));
            } else {
                out.addContent(head("BIZ_SUCCESS", "success"));
                Element rspPara = new Element("rspPara");
                out.addContent(new Element("body").addContent(rspPara));
                answer(head.getChildText("bizType"), reqPara, rspPara, out);
            }
        } catch (Exception e) {
            out.removeContent();
            out.addContent(head("SYS_ERROR", "bad request: " + e.getMessage()));
        }
        StringWriter w = new StringWriter();
        new XMLOutputter(Format.getRawFormat().setEncoding("UTF-8")).output(new Document(out), w);
        reply(exchange, w.toString(), StandardCharsets.UTF_8);
    }

    private void answer(String bizType, Element reqPara, Element rspPara, Element out) {
        Element req = reqPara.getChild("list");
        switch (String.valueOf(bizType)) {
            case "BALANCE":
                balance(reqPara, req, rspPara);
                break;
            case "DETAIL":
                detail(req, rspPara);
                break;
            case "PAYMENT":
                pay(req, rspPara);
                break;
            case "QUERY_PAYMENT":
                queryPay(req, rspPara);
                break;
            default:
                out.removeContent();
                out.addContent(head("SYS_ERROR", "unknown bizType " + bizType));
        }
    }

    private void balance(Element reqPara, Element req, Element rspPara) {
        String accNo = req.getChildText("acntNo");
        LocalDate date = LocalDate.parse(reqPara.getChildText("balDate"), DATE);
        Element list = new Element("list");
        list.addContent(new Element("acntNo").setText(accNo));
        list.addContent(new Element("currency").setText(req.getChildText("currency")));
        if (isEmpty(accNo)) {
            list.addContent(status("BIZ_FAIL", "acntNo is empty"));
            list.addContent(new Element("balance").setText("0"));
            list.addContent(new Element("aviBalance").setText(""));
            list.addContent(new Element("lastDayBalance").setText(""));
        } else {
            list.addContent(status("BIZ_SUCCESS", "success"));
            list.addContent(new Element("balance").setText(balanceOf(accNo, date).toPlainString()));
            list.addContent(new Element("aviBalance").setText(balanceOf(accNo, date).subtract(new BigDecimal("50.00")).toPlainString()));
            list.addContent(new Element("lastDayBalance").setText(balanceOf(accNo, date.minusDays(1)).toPlainString()));
        }
        rspPara.addContent(list);
    }

    private void detail(Element req, Element rspPara) {
        String accNo = req.getChildText("acntNo");
        String currency = req.getChildText("currency");
        LocalDate begin = LocalDate.parse(req.getChildText("beginDate"), DATE);
        LocalDate end = LocalDate.parse(req.getChildText("endDate"), DATE);
        if (isEmpty(accNo) || end.isBefore(begin)) {
            rspPara.addContent(status("BIZ_FAIL", "acntNo is empty or endDate before beginDate"));
            return;
        }
        rspPara.addContent(status("BIZ_SUCCESS", "success"));
        // Makes up one credit for each day in the range, where the bank lists only bookings that
        // really took place.
        for (LocalDate d = begin; !d.isAfter(end); d = d.plusDays(1)) {
            BigDecimal amount = BigDecimal.valueOf(Math.abs((long) (accNo + d).hashCode()) % 100000 + 100, 2);
            rspPara.addContent(item(accNo, d, "093000", "CREDIT", amount, currency, balanceOf(accNo, d),
                    "FR76300040", "Customer " + d.getDayOfMonth(), "BNP PARIBAS", "collection", "C" + d.format(DATE)));
        }
        for (Payment p : payments.values()) {
            if (p.ok && p.accNo.equals(accNo) && !p.date.isBefore(begin) && !p.date.isAfter(end)) {
                rspPara.addContent(item(accNo, p.date, "120000", "DEBIT", p.amount, p.currency, balanceOf(accNo, p.date),
                        p.payee, p.payeeName, "", p.explanation, p.seq));
            }
        }
    }

    private static Element item(String accNo, LocalDate d, String time, String cd, BigDecimal amount, String currency,
                                BigDecimal balance, String opp, String oppName, String oppBank, String expl, String serial) {
        Element list = new Element("list");
        list.addContent(new Element("acntNo").setText(accNo));
        list.addContent(new Element("txDate").setText(d.format(DATE)));
        list.addContent(new Element("date").setText(d.format(DATE)));
        list.addContent(new Element("txTime").setText(time));
        list.addContent(new Element("cdFlag").setText(cd));
        list.addContent(new Element("txAmt").setText(amount.toPlainString()));
        list.addContent(new Element("currency").setText(currency));
        list.addContent(new Element("balance").setText(balance.toPlainString()));
        list.addContent(new Element("oppAcntNo").setText(opp));
        list.addContent(new Element("oppAcntName").setText(oppName));
        list.addContent(new Element("oppBankName").setText(oppBank));
        list.addContent(new Element("explanation").setText(expl == null ? "" : expl));
        list.addContent(new Element("corpSerial").setText(serial));
        return list;
    }

    private void pay(Element req, Element rspPara) {
        String seq = req.getChildText("itemSequence");
        Element list = new Element("list");
        list.addContent(new Element("itemSequence").setText(seq));
        rspPara.addContent(list);
        if (isEmpty(seq) || payments.containsKey(seq)) {
            list.addContent(status("BIZ_FAIL", isEmpty(seq) ? "itemSequence is empty" : "duplicate itemSequence " + seq));
            return;
        }
        BigDecimal amount = new BigDecimal(req.getChildText("amount"));
        String payee = req.getChildText("oppAcntNo");
        // The bank turns down a payment to the paying account itself or without a positive amount.
        boolean ok = amount.signum() > 0 && !isEmpty(payee) && !payee.equals(req.getChildText("acntNo"));
        payments.put(seq, new Payment(seq, req.getChildText("acntNo"), req.getChildText("currency"), amount, payee,
                req.getChildText("oppAcntName"), req.getChildText("explanation"), LocalDate.now(), ok));
        list.addContent(status("BIZ_SUCCESS", "accepted"));
    }

    private void queryPay(Element req, Element rspPara) {
        String seq = req.getChildText("itemSequence");
        Payment p = payments.get(seq);
        Element list = new Element("list");
        list.addContent(new Element("itemSequence").setText(seq));
        rspPara.addContent(list);
        if (p == null) {
            list.addContent(status("BIZ_NOT_FOUND", "no payment with itemSequence " + seq));
            return;
        }
        list.addContent(status("BIZ_SUCCESS", p.ok ? "paid" : "rejected: bad payee or amount"));
        list.addContent(new Element("txStatus").setText(p.ok ? "SUCCESS" : "FAIL"));
    }

    static BigDecimal balanceOf(String accNo, LocalDate d) {
        // A formula stands in for the bank's booked balance: 5,000,000 cents plus the account hash
        // remainder (below 1,000,000) plus 321 cents per day of the year, at scale 2. Payments
        // never lower it. Day 10 adds 3,210 cents, which is 32.10.
        return BigDecimal.valueOf(5_000_000L + Math.abs((long) accNo.hashCode()) % 1_000_000L + d.getDayOfYear() * 321L, 2);
    }

    private static Element head(String code, String msg) {
        Element head = new Element("head");
        head.addContent(new Element("rspcode").setText(code));
        head.addContent(new Element("rspMsg").setText(msg));
        return head;
    }

    private static Element status(String code, String msg) {
        Element status = new Element("status");
        status.addContent(new Element("code").setText(code));
        status.addContent(new Element("msg").setText(msg));
        return status;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
