// Stand-in for the SMBC (China) H2H front machine (bank version SMBCN_DC): GBK XML over HTTP at
// /corpfe/H2HService/SC_I. A plain replacement for tests and tries, not the bank's software.
package stubs.banks.smbc;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class SmbcH2hStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");

    /** corpSerial -> tranStatus of the payments this front machine accepted. */
    private final Map<String, String> payments = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return List.of("SMBCN_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, this::handle);
    }

    /** The payments the settings ship for this front's bank login (bank_side_records): 5 processed, 0 refused. */
    @Override
    public void load(JSONObject settings, JSONObject login) {
        for (JSONObject r : records(settings, login)) {
            payments.put(r.getString("serial"), "success".equals(r.getString("outcome")) ? "5" : "0");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = body(exchange, GBK);
        Element out;
        try {
            Element in = new SAXBuilder().build(new StringReader(body)).getRootElement();
            out = answer(in);
        } catch (Exception e) {
            out = reply("", "-1", "H2H9999", "bad packet: " + e.getMessage(), null);
        }
        StringWriter w = new StringWriter();
        new XMLOutputter(Format.getRawFormat().setEncoding("GBK")).output(new Document(out), w);
        reply(exchange, w.toString(), GBK);
    }

    private Element answer(Element in) {
        Element reqInfo = in.getChild("reqInfo");
        Element req = in.getChild("req");
        String transCode = reqInfo == null ? "" : reqInfo.getChildText("transCode");
        if (reqInfo == null || req == null || isEmpty(reqInfo.getChildText("corpNo"))) {
            return reply(transCode, "-1", "H2H0001", "missing reqInfo/req or corpNo", null);
        }
        switch (transCode) {
            case "h2h.001.001":
                return balance(transCode, req);
            case "h2h.001.002":
                return hisBalance(transCode, req);
            case "h2h.002.001":
                return pay(transCode, req);
            case "h2h.002.002":
                return queryPay(transCode, req);
            default:
                return reply(transCode, "-1", "H2H0002", "unknown transCode " + transCode, null);
        }
    }

    private Element balance(String transCode, Element req) {
        Element accPro = req.getChild("accPro");
        String refused = checkAccount(accPro);
        if (refused != null) {
            return reply(transCode, "0", "H2H1001", refused, resp("0", "H2H1001", refused));
        }
        String accNo = accPro.getChildText("accNo");
        Element resp = resp("1", "0000", "success");
        resp.addContent(accPro.clone());
        BigDecimal bal = balanceOf(accNo, LocalDate.now());
        resp.addContent(new Element("balance").setText(bal.toPlainString()));
        resp.addContent(new Element("availablBalance").setText(bal.subtract(new BigDecimal("100.00")).toPlainString()));
        return reply(transCode, "0", "0000", "accepted", resp);
    }

    private Element hisBalance(String transCode, Element req) {
        Element accPro = req.getChild("accPro");
        String refused = checkAccount(accPro);
        if (refused != null) {
            return reply(transCode, "0", "H2H1001", refused, resp("0", "H2H1001", refused));
        }
        LocalDate begin = LocalDate.parse(req.getChildText("beginDate"));
        LocalDate end = LocalDate.parse(req.getChildText("endDate"));
        if (end.isBefore(begin) || ChronoUnit.DAYS.between(begin, end) > 62) {
            return reply(transCode, "0", "H2H1002", "bad date range", resp("0", "H2H1002", "bad date range"));
        }
        String accNo = accPro.getChildText("accNo");
        Element resp = resp("1", "0000", "success");
        resp.addContent(accPro.clone());
        for (LocalDate d = begin; !d.isAfter(end); d = d.plusDays(1)) {
            Element row = new Element("balanceInfo");
            BigDecimal bal = balanceOf(accNo, d);
            row.addContent(new Element("balanceDate").setText(d.toString()));
            row.addContent(new Element("balance").setText(bal.toPlainString()));
            row.addContent(new Element("availablBalance").setText(bal.toPlainString()));
            resp.addContent(row);
        }
        return reply(transCode, "0", "0000", "accepted", resp);
    }

    /** Payment h2h.002.001: accepts a payment under its corpSerial for later status queries. */
    private Element pay(String transCode, Element req) {
        String serial = req.getChildText("corpSerial");
        Element accPro = req.getChild("accPro");
        String refused = checkAccount(accPro);
        if (refused == null && isEmpty(serial)) {
            refused = "corpSerial is empty";
        }
        if (refused == null && payments.containsKey(serial)) {
            refused = "duplicate corpSerial " + serial;
        }
        if (refused != null) {
            return reply(transCode, "0", "H2H2001", refused, resp("0", "H2H2001", refused));
        }
        String amount = req.getChildText("amount");
        Element opAccPro = req.getChild("opAccPro");
        String payee = opAccPro == null ? null : opAccPro.getChildText("accNo");
        // A payment to the paying account itself, or without a positive amount, is refused by the bank.
        boolean bad = isEmpty(payee) || payee.equals(accPro.getChildText("accNo"))
                || amount == null || new BigDecimal(amount).signum() <= 0;
        // The outcome is fixed when the payment is taken: 0 for an empty or same-account payee, or
        // a non-positive amount, and 5 otherwise. No funds move, and queryPay returns this value
        // unchanged.
        payments.put(serial, bad ? "0" : "5");
        Element resp = resp("1", "0000", "success");
        resp.addContent(new Element("corpSerial").setText(serial));
        resp.addContent(new Element("tranStatus").setText(payments.get(serial)));
        return reply(transCode, "0", "0000", "accepted", resp);
    }

    private Element queryPay(String transCode, Element req) {
        String serial = req.getChildText("corpSerial");
        if (isEmpty(serial)) {
            return reply(transCode, "-1", "H2H0003", "corpSerial is empty", null);
        }
        String status = payments.get(serial);
        Element resp = status == null ? resp("1", "H2H0019", "no such instruction " + serial) : resp("1", "0000", "success");
        resp.addContent(new Element("corpSerial").setText(serial));
        resp.addContent(new Element("tranStatus").setText(status == null ? "19" : status));
        return reply(transCode, "0", "0000", "accepted", resp);
    }

    private static String checkAccount(Element accPro) {
        if (accPro == null || isEmpty(accPro.getChildText("accNo"))) {
            return "accNo is empty";
        }
        if (isEmpty(accPro.getChildText("brchCode")) || isEmpty(accPro.getChildText("glSubCode"))) {
            return "brchCode/glSubCode is empty";
        }
        return null;
    }

    /** A balance computed from the account number and the date: stable for the same question. */
    static BigDecimal balanceOf(String accNo, LocalDate date) {
        long seed = Math.abs((long) accNo.hashCode()) % 1_000_000L;
        return BigDecimal.valueOf(seed * 100 + date.getDayOfYear() * 37L, 2).add(new BigDecimal("10000.00"));
    }

    private static Element resp(String statusFlag, String code, String msg) {
        Element resp = new Element("resp");
        resp.addContent(new Element("statusFlag").setText(statusFlag));
        resp.addContent(new Element("respCode").setText(code));
        resp.addContent(new Element("respMsg").setText(msg));
        return resp;
    }

    private static Element reply(String transCode, String acceptFlag, String code, String msg, Element resp) {
        Element root = new Element("h2h");
        Element respInfo = new Element("respInfo");
        respInfo.addContent(new Element("transCode").setText(transCode));
        respInfo.addContent(new Element("acceptFlag").setText(acceptFlag));
        respInfo.addContent(new Element("respCode").setText(code));
        respInfo.addContent(new Element("respMsg").setText(msg));
        root.addContent(respInfo);
        if (resp != null) {
            root.addContent(resp);
        }
        return root;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
