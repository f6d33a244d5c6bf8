// Stand-in for the BEA (China) direct-connection front machine (bank version BEA_DC): GBK XML over
// HTTP at /bcdlserver/bcdlserverServlet. A plain replacement for tests and tries, not the bank's software.
package stubs.banks.bea;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;

public class BeaStandIn extends BankStandIn {

    static final Charset GBK = Charset.forName("GBK");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Query result flags (TRAN_FALG of 2102): the bank answers these words. */
    public static final String QUERY_SUBMITED = "已提交";
    public static final String QUERY_SUCCESS = "处理成功";
    public static final String QUERY_FAIL = "处理失败";

    /** One accepted payment. */
    record Payment(String reference, String accNo, String ccy, long fen, String payee, String payeeName,
                   String desc, String mak3, LocalDate date, boolean ok) {
    }

    private final Map<String, Payment> payments = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return List.of("BEA_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = body(exchange, GBK);
        Element opRep;
        try {
            Element root = new SAXBuilder().build(new StringReader(body)).getRootElement();
            Element opReq = root.getChild("bcdl") == null ? null : root.getChild("bcdl").getChild("opReq");
            opRep = opReq == null ? error("NDS000001", "no opReq") : answer(opReq);
        } catch (Exception e) {
            opRep = error("NDS000002", "bad request: " + e.getMessage());
        }
        Element bcdl = new Element("bcdl").addContent(opRep);
        StringWriter w = new StringWriter();
        new XMLOutputter(Format.getRawFormat().setOmitDeclaration(true)).output(bcdl, w);
        reply(exchange, "<?xml version=\"1.0\" encoding=\"GBK\"?><RETURN_MESSAGE>" + w + "</RETURN_MESSAGE>", GBK);
    }

    private Element answer(Element opReq) {
        String opName = opReq.getChildText("opName");
        Element p = opReq.getChild("ReqParam");
        if (p == null || isEmpty(p.getChildText("ACCT_NO"))) {
            return error("NDS000003", "ACCT_NO is empty");
        }
        switch (String.valueOf(opName)) {
            case "2204":
                return balance(p);
            case "2203":
                return hisBalance(p);
            case "2301":
                return detail(p);
            case "2101":
                return pay(p);
            case "2102":
                return queryPay(p);
            default:
                return error("NDS000004", "unknown opName " + opName);
        }
    }

    private Element balance(Element p) {
        long fen = balanceFen(p.getChildText("ACCT_NO"), LocalDate.now());
        Element result = new Element("opResult");
        result.addContent(new Element("ACCT_NO").setText(p.getChildText("ACCT_NO")));
        result.addContent(new Element("CCY").setText(p.getChildText("CCY")));
        result.addContent(new Element("LEDGER_BAL").setText(String.valueOf(fen)));
        result.addContent(new Element("ACTUAL_BAL").setText(String.valueOf(fen - 10000)));
        return ok().addContent(new Element("opResultSet").addContent(result));
    }

    private Element hisBalance(Element p) {
        LocalDate start = LocalDate.parse(p.getChildText("START_DATE"), DATE);
        LocalDate end = LocalDate.parse(p.getChildText("END_DATE"), DATE);
        if (end.isBefore(start)) {
            return error("NDS300101", "END_DATE before START_DATE");
        }
        Element set = new Element("opResultSet");
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            Element result = new Element("opResult");
            result.addContent(new Element("TRAN_DATE").setText(d.format(DATE)));
            result.addContent(new Element("ACTUAL_BAL_AMT").setText(String.valueOf(balanceFen(p.getChildText("ACCT_NO"), d))));
            set.addContent(result);
        }
        return ok().addContent(set);
    }

    private Element detail(Element p) {
        String accNo = p.getChildText("ACCT_NO");
        String ccy = p.getChildText("CCY");
        LocalDate start = LocalDate.parse(p.getChildText("START_DATE"), DATE);
        LocalDate end = LocalDate.parse(p.getChildText("END_DATE"), DATE);
        int startNum = Integer.parseInt(p.getChildText("START_NUM"));
        int queryNum = Integer.parseInt(p.getChildText("QUERY_NUM"));
        if (end.isBefore(start) || ChronoUnit.DAYS.between(start, end) > 92) {
            return error("NDS300102", "bad date range");
        }
        // Three records a day computed from the account and the day, then the accepted payments.
        List<Element> all = new ArrayList<>();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            long bal = balanceFen(accNo, d);
            for (int i = 1; i <= 3; i++) {
                boolean credit = i != 2;
                long amt = (Math.abs((long) (accNo + d + i).hashCode()) % 500000) + 100;
                all.add(record(d, String.format("%02d%02d00", 8 + i, i * 7), credit, amt, ccy,
                        "R" + d.format(DATE) + i, "6222" + i + d.getDayOfMonth(), "Counterparty " + i,
                        bal, credit ? "income" : "fee", ""));
            }
        }
        for (Payment pay : payments.values()) {
            if (pay.ok && pay.accNo.equals(accNo) && !pay.date.isBefore(start) && !pay.date.isAfter(end)) {
                all.add(record(pay.date, "120000", false, pay.fen, pay.ccy, pay.reference, pay.payee, pay.payeeName,
                        balanceFen(accNo, pay.date), pay.desc, pay.mak3));
            }
        }
        // START_NUM counts from 1 (1, 51, ...) or is an offset from 0 (0, 50, ...).
        if (startNum % queryNum == 0) {
            startNum++;
        }
        if (all.isEmpty() || startNum > all.size()) {
            Element rep = error("NDS300726_0105accBus", "no record");
            rep.addContent(new Element("opResult").addContent(new Element("TOTAL_NUM").setText("0")));
            return rep;
        }
        List<Element> page = all.subList(startNum - 1, Math.min(all.size(), startNum - 1 + queryNum));
        Element rep = ok();
        rep.addContent(new Element("opResult").addContent(new Element("TOTAL_NUM").setText(String.valueOf(page.size()))));
        Element set = new Element("opResultSet");
        page.forEach(set::addContent);
        return rep.addContent(set);
    }

    private static Element record(LocalDate d, String time, boolean credit, long fen, String ccy, String ref,
                                  String opp, String oppName, long bal, String desc, String mak3) {
        Element r = new Element("opResult");
        r.addContent(new Element("TRAN_DATE_1").setText(d.format(DATE)));
        r.addContent(new Element("CR_DR_MAINT_IND").setText(credit ? "C" : "D"));
        r.addContent(new Element("TRAN_AMT").setText(String.valueOf(fen)));
        r.addContent(new Element("CCY").setText(ccy));
        r.addContent(new Element("REFERENCE").setText(ref));
        r.addContent(new Element("BRANCH").setText("0001"));
        r.addContent(new Element("REFERENCE_BRANCH").setText("BEA branch"));
        r.addContent(new Element("TFR_ACCT_NO").setText(opp));
        r.addContent(new Element("TFR_ACCT_NAME").setText(oppName));
        r.addContent(new Element("ACTUAL_BAL_AMT").setText(String.valueOf(bal)));
        r.addContent(new Element("TRAN_DESC").setText(desc));
        r.addContent(new Element("MAK1").setText(""));
        r.addContent(new Element("MAK2").setText(time));
        r.addContent(new Element("MAK3").setText(mak3));
        return r.detach();
    }

    private Element pay(Element p) {
        String ref = p.getChildText("REFERENCE");
        if (isEmpty(ref)) {
            return error("NDS200001", "REFERENCE is empty");
        }
        if (payments.containsKey(ref)) {
            return error("NDS200002", "duplicate REFERENCE " + ref);
        }
        long fen = Long.parseLong(p.getChildText("TRAN_AMT"));
        String payee = p.getChildText("TFR_ACCT_NO");
        // The bank refuses a payment to the paying account itself or without a positive amount.
        boolean okay = fen > 0 && !isEmpty(payee) && !payee.equals(p.getChildText("ACCT_NO"));
        Payment payment = new Payment(ref, p.getChildText("ACCT_NO"), p.getChildText("CCY"), fen, payee,
                p.getChildText("TFR_ACCT_NAME"), p.getChildText("TRAN_DESC"), p.getChildText("MAK3"), LocalDate.now(), okay);
        payments.put(ref, payment);
        Element result = new Element("opResult");
        result.addContent(new Element("REFERENCE").setText(ref));
        result.addContent(new Element("TRAN_FLAG").setText(okay ? "20" : "91"));
        result.addContent(new Element("TRAN_MSG").setText(okay ? "accepted" : "refused: bad payee or amount"));
        return ok().addContent(result);
    }

    private Element queryPay(Element p) {
        String ref = p.getChildText("REFERENCE");
        Payment payment = payments.get(ref);
        if (payment == null) {
            return error("NDS200404", "no payment with REFERENCE " + ref);
        }
        Element result = new Element("opResult");
        result.addContent(new Element("REFERENCE").setText(ref));
        result.addContent(new Element("TRAN_FALG").setText(payment.ok ? QUERY_SUCCESS : QUERY_FAIL));
        result.addContent(new Element("RET_MSG_1").setText(payment.ok ? "done" : "refused: bad payee or amount"));
        return ok().addContent(result);
    }

    /** Balance in fen computed from the account number and the day. */
    static long balanceFen(String accNo, LocalDate d) {
        return 10_000_000L + Math.abs((long) accNo.hashCode()) % 9_000_000L + d.getDayOfYear() * 1234L;
    }

    private static Element ok() {
        Element rep = new Element("opRep");
        rep.addContent(new Element("retCode").setText("000000"));
        rep.addContent(new Element("errMsg").setText("success"));
        return rep;
    }

    private static Element error(String code, String msg) {
        Element rep = new Element("opRep");
        rep.addContent(new Element("retCode").setText(code));
        rep.addContent(new Element("errMsg").setText(msg));
        return rep;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
