// Stand-in for the Industrial Bank direct-link front machine (bank version CIB_DC): FOX messages
// on /online/FOX4Securities (sign-on, statement and balances, transfers, group payments, link
// payments, payrolls, oversea remittances and their inquiries) and the payroll file upload on
// /online/FOXFileUpload. Not a bank's software.
package stubs.banks.cib;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;
import stubs.banks.cexim.Ledger;

public class CibDcStandIn extends BankStandIn {

    private static final Charset GBK = Charset.forName("GBK");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** Status codes: refused, unknown reference, sign-on refused. */
    public static final String REFUSED = "2001";
    public static final String NO_SUCH_REF = "2002";
    public static final String SIGNON_REFUSED = "1001";
    private static final int PAGE_SIZE = 20;

    private final Ledger ledger = new Ledger();
    /** Accepted transfers by client reference: their transaction (XFER, XPMT, LINKPAY). */
    private final Map<String, String> transfers = new ConcurrentHashMap<>();
    /** Payroll batches by reference: the detail serials. */
    private final Map<String, List<String>> payrolls = new ConcurrentHashMap<>();
    private final Map<String, String> uploads = new ConcurrentHashMap<>();
    private final Map<String, Element> remittances = new ConcurrentHashMap<>();

    /** The bank forgets the transfers it accepted (its books were closed). */
    public void forget() {
        transfers.clear();
        ledger.clear();
    }

    @Override
    public List<String> bankVersions() {
        return Collections.singletonList("CIB_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Element answer;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (exchange.getRequestURI().getPath().endsWith("FOXFileUpload")) {
                answer = upload(exchange.getRequestURI().getRawQuery(), body);
            } else {
                SAXBuilder builder = new SAXBuilder();
                builder.setExpandEntities(false);
                answer = fox(builder.build(new ByteArrayInputStream(body)).getRootElement());
            }
        } catch (Exception e) {
            answer = frame("0");
            Element msg = add(answer, "SECURITIES_MSGSRSV1", null);
            status(add(msg, "ERRORTRNRS", null), REFUSED, "bad request: " + e);
        }
        XMLOutputter out = new XMLOutputter(Format.getCompactFormat().setEncoding("GBK"));
        reply(exchange, out.outputString(new Document(answer)), GBK);
    }

    private static Element add(Element parent, String name, String text) {
        Element e = new Element(name);
        if (text != null) {
            e.setText(text);
        }
        parent.addContent(e);
        return e;
    }

    private static String text(Element e, String name) {
        String t = e == null ? null : e.getChildTextTrim(name);
        return t == null ? "" : t;
    }

    private static void status(Element trnrs, String code, String message) {
        Element s = add(trnrs, "STATUS", null);
        add(s, "CODE", code);
        add(s, "SEVERITY", "0".equals(code) ? "INFO" : "ERROR");
        add(s, "MESSAGE", message);
    }

    private static Element frame(String signonCode) {
        Element fox = new Element("FOX");
        Element sonrs = add(add(fox, "SIGNONMSGSRSV1", null), "SONRS", null);
        status(sonrs, signonCode, "0".equals(signonCode) ? "sign-on accepted" : "customer, operator or password missing");
        return fox;
    }

    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Element upload(String query, byte[] body) throws IOException {
        String name = "";
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("FILENAME=")) {
                name = URLDecoder.decode(pair.substring(9), "UTF-8");
            }
        }
        Element fox = frame("0");
        Element rs = add(fox, "FILEUPLOADRS", null);
        if (body.length == 0) {
            status(rs, REFUSED, "empty file");
        } else {
            String id = "F" + Math.abs((name + System.nanoTime()).hashCode());
            uploads.put(id, new String(body, GBK));
            status(rs, "0", "uploaded " + name);
            add(rs, "FILEID", id);
        }
        return fox;
    }

    private Element fox(Element request) {
        Element sonrq = request.getChild("SIGNONMSGSRQV1") == null ? null : request.getChild("SIGNONMSGSRQV1").getChild("SONRQ");
        // Any non-empty customer id, operator and password are accepted as a sign-on, and their
        // values are never checked; the bank's front machine verifies the operator's credentials
        // before it serves any request.
        boolean signedOn = !text(sonrq, "CID").isEmpty() && !text(sonrq, "USERID").isEmpty() && !text(sonrq, "USERPASS").isEmpty();
        Element answer = frame(signedOn ? "0" : SIGNON_REFUSED);
        if (!signedOn) {
            return answer;
        }
        Element msg = add(answer, "SECURITIES_MSGSRSV1", null);
        Element rqMsg = request.getChild("SECURITIES_MSGSRQV1");
        for (Element trnrq : rqMsg.getChildren()) {
            String name = trnrq.getName();
            Element trnrs = add(msg, name.substring(0, name.length() - 2) + "RS", null);
            add(trnrs, "TRNUID", text(trnrq, "TRNUID"));
            business(name, trnrq, trnrs, text(sonrq, "CID"));
        }
        return answer;
    }

    private void business(String name, Element rq, Element rs, String cid) {
        switch (name) {
            case "SCUSTSTMTTRNRQ":
                statement(rq.getChild("SCUSTSTMTRQ"), rs);
                return;
            case "HISBALQUERYTRNRQ": {
                Element info = rq.getChild("HISBALQUERYRQ").getChild("HISBALQUERYINFO");
                String acc = text(info, "ACCTID");
                status(rs, "0", "success");
                Element out = add(add(rs, "HISBALQUERYRS", null), "HISBALQUERYINFO", null);
                add(out, "ACCTID", acc);
                Element details = add(out, "DETAILS", null);
                for (LocalDate d = LocalDate.parse(text(info, "DTSTART"), DATE); !d.isAfter(LocalDate.parse(text(info, "DTEND"), DATE)); d = d.plusDays(1)) {
                    Element detail = add(details, "DETAIL", null);
                    add(detail, "DTFLOW", d.format(DATE));
                    add(detail, "HISBALANCE", Ledger.closing(acc, d).toPlainString());
                }
                return;
            }
            case "TIMEQUERYTRNRQ": {
                Element body = rq.getChild("RQBODY");
                String acc = text(body, "ACCTID");
                // Paging and balance here are made up rather than read from deposit records: MORE
                // is Y only on page 1, so every account answers in two pages. Each page's balance
                // is the ledger's opening balance divided by twice the page number, so 1000.00
                // gives 500.00 on page 1 and 250.00 on page 2. The bank reports the account's
                // actual time deposits instead.
                int page = Integer.parseInt(body.getAttributeValue("PAGE", "1"));
                status(rs, "0", "success");
                Element out = add(rs, "RSBODY", null);
                out.setAttribute("MORE", page < 2 ? "Y" : "N");
                Element c = add(out, "CONTENT", null);
                add(c, "TIMEACCTID", acc);
                add(c, "CURRENCY", "CNY");
                add(c, "BALAMT", Ledger.opening(acc).divide(new BigDecimal(2 * page)).setScale(2).toPlainString());
                return;
            }
            case "TIMEDEPOSITQUERYTRNRQ": {
                String acc = text(rq.getChild("RQBODY"), "ACCTID");
                status(rs, "0", "success");
                Element out = add(rs, "RSBODY", null);
                add(out, "TIMEACCTID", acc);
                add(out, "BALAMT", Ledger.opening(acc).toPlainString());
                return;
            }
            case "XFERTRNRQ":
            case "XPMTTRNRQ":
            case "LINKPAYTRNRQ":
                transfer(name.replace("TRNRQ", ""), rq, rs);
                return;
            case "XFERINQTRNRQ":
            case "XPMTINQTRNRQ":
            case "LINKPAYINQTRNRQ": {
                String trn = name.replace("INQTRNRQ", "");
                String ref = text(rq.getChild(trn + "INQRQ"), "CLIENTREF");
                if (!trn.equals(transfers.get(ref))) {
                    status(rs, NO_SUCH_REF, "no " + trn + " transfer " + ref);
                    return;
                }
                status(rs, "0", "success");
                Ledger.Payment p = ledger.find(ref);
                boolean paid = "1".equals(result(p));
                Element sts = add(add(rs, trn + "INQRS", null), "XFERPRCSTS", null);
                add(sts, "XFERPRCCODE", paid ? "PAYOUT" : "FAIL");
                add(sts, "MESSAGE", paid ? "paid" : "payee name missing or payer's own account");
                return;
            }
            case "RPAYOFFTRNRQ":
                payroll(rq, rs);
                return;
            case "RPAYOFFINQTRNRQ":
            case "ASYNPAYOFFDTLTRNRQ":
                payrollDetails(text(rq.getChild("RQBODY"), "CLIENTREF"), rs);
                return;
            case "ASYNPAYOFFTRNRQ":
                asyncPayroll(rq, rs);
                return;
            case "ASYNPAYOFFINQTRNRQ": {
                String ref = text(rq.getChild("RQBODY"), "CLIENTREF");
                if (!payrolls.containsKey(ref)) {
                    status(rs, NO_SUCH_REF, "no payroll " + ref);
                    return;
                }
                status(rs, "0", "success");
                Element body = add(rs, "RSBODY", null);
                add(body, "BATCHSTATUS", "0");
                add(body, "MESSAGE", "processed");
                return;
            }
            case "OUTREMITORGQUERYTRNRQ":
                status(rs, "0", "success");
                add(add(add(rs, "RSBODY", null), "CONTENT", null), "ORG_ID", "ORG" + cid);
                return;
            case "OUTWARDREMITTRNRQ": {
                Element body = rq.getChild("RQBODY");
                String ref = text(body, "CLT_REF_NO");
                BigDecimal amt = amount(text(body, "AMOUNT"));
                if (!("ORG" + cid).equals(text(body, "ORG_ID")) || amt == null || amt.signum() <= 0 || text(body, "RCV_ACCTID").isEmpty()
                        || ref.isEmpty() || remittances.putIfAbsent(ref, body.clone()) != null) {
                    status(rs, REFUSED, "remittance refused: organisation, amount, payee or reference");
                    return;
                }
                status(rs, "0", "accepted");
                return;
            }
            case "OUTWARDREMITQUERYTRNRQ": {
                String ref = text(rq.getChild("RQBODY"), "CLT_REF_NO");
                Element r = remittances.get(ref);
                if (r == null) {
                    status(rs, NO_SUCH_REF, "no remittance " + ref);
                    return;
                }
                status(rs, "0", "success");
                Element c = add(add(rs, "RSBODY", null), "CONTENT", null);
                boolean named = !text(r, "RCV_NAME").isEmpty();
                add(c, "CLT_REF_NO", ref);
                add(c, "REMIT_STATUS", named ? "03" : "02");
                add(c, "REASON", named ? "" : "payee name missing");
                return;
            }
            default:
                status(rs, REFUSED, "unknown transaction " + name);
        }
    }

    private void statement(Element rq, Element rs) {
        String acc = text(rq.getChild("ACCTFROM"), "ACCTID");
        Element inctran = rq.getChild("INCTRAN");
        status(rs, "0", "success");
        Element out = add(rs, "SCUSTSTMTRS", null);
        add(out, "CURDEF", "CNY");
        add(add(out, "ACCTFROM", null), "ACCTID", acc);
        if (!"Y".equals(text(inctran, "INCLUDE"))) {
            add(add(out, "LEDGERBAL", null), "BALAMT", ledger.balance(acc).toPlainString());
            add(add(out, "AVAILBAL", null), "BALAMT", ledger.balance(acc).toPlainString());
            return;
        }
        List<Ledger.Entry> all = ledger.entries(acc, LocalDate.parse(text(inctran, "DTSTART"), DATE), LocalDate.parse(text(inctran, "DTEND"), DATE));
        int page = Math.max(1, Integer.parseInt(inctran.getAttributeValue("PAGE", "1")));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), page * PAGE_SIZE);
        Element list = add(out, "TRANLIST", null);
        list.setAttribute("MORE", to < all.size() ? "Y" : "N");
        for (Ledger.Entry e : all.subList(from, to)) {
            Element t = add(list, "STMTTRN", null);
            add(t, "SRVRTID", "S" + e.serial);
            add(t, "TRNTYPE", e.debit ? "DEBIT" : "CREDIT");
            add(t, "DTACCT", e.time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            add(t, "TRANSDATE", e.time.format(DATE));
            add(t, "TRNAMT", (e.debit ? e.amount.negate() : e.amount).toPlainString());
            add(t, "BALAMT", e.balance.toPlainString());
            add(t, "CURRENCY", "CNY");
            add(t, "PURPOSE", e.explanation);
            add(t, "CORRELATE_ACCTID", e.oppAcc);
            add(t, "CORRELATE_NAME", e.oppName == null ? "" : e.oppName);
            add(t, "ATTACHINFO", e.serial);
            if (e.reference != null) {
                add(t, "CLIENTREF", e.reference);
            }
        }
    }

    /** 1 paid; 2 failed when the payee has no name or is the payer's own account. */
    private static String result(Ledger.Payment p) {
        return p.oppName == null || p.oppName.isEmpty() || p.oppAcc.equals(p.payAcc) ? "2" : "1";
    }

    private void transfer(String trn, Element rq, Element rs) {
        Element info = rq.getChild(trn + "RQ").getChild(trn + "INFO");
        Element from = info.getChild("ACCTFROM");
        Element to = info.getChild("ACCTTO");
        String ref = text(rq, "TRNUID");
        BigDecimal amt = amount(text(info, "TRNAMT"));
        if (ref.isEmpty() || amt == null || amt.signum() <= 0 || text(to, "ACCTID").isEmpty()) {
            status(rs, REFUSED, "reference, amount or payee account missing");
            return;
        }
        Ledger.Payment p = new Ledger.Payment(ref, text(from, "ACCTID"), text(from, "NAME"), text(to, "ACCTID"), text(to, "NAME"), amt, text(info, "PURPOSE"));
        if (!ledger.accept(p)) {
            status(rs, REFUSED, "duplicate reference " + ref);
            return;
        }
        transfers.put(ref, trn);
        status(rs, "0", "accepted");
        Element out = add(rs, trn + "RS", null);
        add(out, "SRVRTID", "S" + Math.abs(ref.hashCode()));
        Element sts = add(out, "XFERPRCSTS", null);
        add(sts, "XFERPRCCODE", "PENDING");
        add(sts, "MESSAGE", "in process");
    }

    private void payroll(Element rq, Element rs) {
        Element body = rq.getChild("RQBODY");
        String batch = text(rq, "TRNUID");
        List<Ledger.Payment> lines = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Element d : body.getChild("DETAILS").getChildren("DETAIL")) {
            BigDecimal a = amount(text(d, "AMOUNT"));
            if (a == null || a.signum() <= 0 || text(d, "ACCTID").isEmpty()) {
                status(rs, REFUSED, "line " + text(d, "SN") + ": amount or account");
                return;
            }
            total = total.add(a);
            lines.add(new Ledger.Payment(text(d, "SN"), text(body, "ACCTID"), text(body, "NAME"), text(d, "ACCTID"), text(d, "NAME"), a, text(d, "MEMO")));
        }
        BigDecimal declared = amount(text(body, "TOTALAMOUNT"));
        if (declared == null || declared.compareTo(total) != 0 || !String.valueOf(lines.size()).equals(text(body, "TOTALCOUNT"))) {
            status(rs, REFUSED, "count or total does not match the details");
            return;
        }
        keepPayroll(batch, lines, rs);
    }

    private void keepPayroll(String batch, List<Ledger.Payment> lines, Element rs) {
        if (batch.isEmpty() || payrolls.containsKey(batch)) {
            status(rs, REFUSED, "batch reference missing or already used: " + batch);
            return;
        }
        List<String> serials = new ArrayList<>();
        for (Ledger.Payment p : lines) {
            ledger.accept(p);
            serials.add(p.serial);
        }
        payrolls.put(batch, serials);
        status(rs, "0", "accepted");
    }

    private void asyncPayroll(Element rq, Element rs) {
        Element body = rq.getChild("RQBODY");
        String content = uploads.get(text(body, "FILEID"));
        if (content == null) {
            status(rs, REFUSED, "unknown file id " + text(body, "FILEID"));
            return;
        }
        if (!md5(content).equalsIgnoreCase(text(body, "FILE_MD5"))) {
            status(rs, REFUSED, "file digest does not match");
            return;
        }
        List<Ledger.Payment> lines = new ArrayList<>();
        for (String line : content.split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split(Pattern.quote("|"), -1);
            BigDecimal a = amount(f[3]);
            if (a == null || a.signum() <= 0) {
                status(rs, REFUSED, "line " + f[0] + ": amount");
                return;
            }
            lines.add(new Ledger.Payment(f[0], text(body, "ACCTID"), text(body, "NAME"), f[2], "null".equals(f[1]) ? "" : f[1], a, f[4]));
        }
        keepPayroll(text(rq, "TRNUID"), lines, rs);
    }

    private void payrollDetails(String ref, Element rs) {
        List<String> serials = payrolls.get(ref);
        if (serials == null) {
            status(rs, NO_SUCH_REF, "no payroll " + ref);
            return;
        }
        status(rs, "0", "success");
        Element details = add(add(rs, "RSBODY", null), "DETAILS", null);
        for (String s : serials) {
            Ledger.Payment p = ledger.find(s);
            boolean paid = "1".equals(result(p));
            Element d = add(details, "DETAIL", null);
            add(d, "SN", s);
            add(d, "STATUS", paid ? "0" : "1");
            add(d, "MESSAGE", paid ? "paid" : "payee name missing or payer's own account");
        }
    }

    private static String md5(String content) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(GBK))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
