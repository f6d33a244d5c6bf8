// Stand-in for China Merchants Bank's direct-link front machine (bank version CMB_DC): CMBSDKPGK
// XML messages (INFO FUNNAM/LGNNAM, answers with RETCOD/ERRMSG) for accounts, balances, statements,
// transfers, agent requests and their status queries. Not a bank's software.
package stubs.banks.cmb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.banks.BankStandIn;
import stubs.banks.cexim.Ledger;

/**
 * Parses each posted XML request, dispatches on FUNNAM and answers only from in-process state: the
 * account set, a ledger, and maps from request number to payment lines, from reference to request
 * number and from request number to batch sequence numbers. Accepted transfers and batches get an
 * increasing request number, and later status queries report them finished at once. A line counts
 * as paid only when its payee has a name and is not the payer's own account, so the outcome comes
 * from the request's own fields rather than from any settlement.
 */
public class CmbDcStandIn extends BankStandIn {

    private static final Charset GBK = Charset.forName("GBK");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** RETCOD values: refused (a definite failure for the parsers), no such request. */
    public static final String REFUSED = "-3";
    public static final String NO_SUCH_REQUEST = "-9";

    private final Ledger ledger = new Ledger();
    /** The login's accounts that ListAccount names (from the settings, or {@link #register}). */
    private final Set<String> accounts = ConcurrentHashMap.newKeySet();
    /** Requests by request number; request numbers by reference (YURREF). */
    private final Map<String, List<Ledger.Payment>> requests = new ConcurrentHashMap<>();
    private final Map<String, String> byRef = new ConcurrentHashMap<>();
    private final Map<String, List<String>> seqs = new ConcurrentHashMap<>();
    private final AtomicLong numbers = new AtomicLong(System.currentTimeMillis() % 100000000L * 10);

    @Override
    public List<String> bankVersions() {
        return Collections.singletonList("CMB_DC");
    }

    /** Adds an account the bank lists for the login (tests). */
    public CmbDcStandIn register(String accNo) {
        accounts.add(accNo);
        return this;
    }

    /** The bank forgets the requests it accepted (its books were closed). */
    public void forget() {
        requests.clear();
        byRef.clear();
        seqs.clear();
        ledger.clear();
    }

    /** A CMB branch number: the account's first two digits. */
    public static String branch(String accNo) {
        return accNo == null || accNo.length() < 2 ? "" : accNo.substring(0, 2);
    }

    @Override
    protected int serve(int port) throws IOException {
        loadAccounts();
        return http(port, this::handle);
    }

    private void loadAccounts() {
        try {
            String path = System.getProperty("ebg.settings");
            String text;
            if (path != null && Files.exists(Paths.get(path))) {
                text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = getClass().getClassLoader().getResourceAsStream("ebg-settings.json")) {
                    text = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            JSONArray rows = text == null ? null : JSON.parseObject(text).getJSONArray("ebg_bank_acnt");
            for (int i = 0; rows != null && i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if ("CMB_DC".equals(row.getString("bankversionid"))) {
                    accounts.add(row.getString("accno"));
                }
            }
        } catch (Exception ignored) {
            // no settings: accounts come from register
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Element answer;
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setExpandEntities(false);
            Element request = builder.build(new ByteArrayInputStream(readAll(exchange.getRequestBody()))).getRootElement();
            Element info = request.getChild("INFO");
            String lgnnam = text(info, "LGNNAM");
            answer = root(text(info, "FUNNAM"));
            if (lgnnam.isEmpty()) {
                head(answer, "-2", "login name missing");
            } else {
                business(text(info, "FUNNAM"), request, answer);
            }
        } catch (Exception e) {
            answer = root("");
            head(answer, REFUSED, "bad request: " + e);
        }
        XMLOutputter out = new XMLOutputter(Format.getCompactFormat().setEncoding("GBK"));
        reply(exchange, out.outputString(new Document(answer)), GBK);
    }

    private static Element root(String funnam) {
        Element root = new Element("CMBSDKPGK");
        Element info = add(root, "INFO", null);
        add(info, "FUNNAM", funnam);
        add(info, "DATTYP", "2");
        return root;
    }

    private static void head(Element root, String code, String msg) {
        Element info = root.getChild("INFO");
        add(info, "RETCOD", code);
        add(info, "ERRMSG", msg);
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

    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 1 paid; 2 failed when the payee has no name or is the payer's own account. */
    private static boolean paid(Ledger.Payment p) {
        return p.oppName != null && !p.oppName.isEmpty() && !p.oppAcc.equals(p.payAcc);
    }

    private void business(String funnam, Element rq, Element rs) {
        switch (funnam) {
            case "ListAccount":
                head(rs, "0", "");
                for (String acc : accounts) {
                    Element z = add(rs, "NTQACLSTZ", null);
                    add(z, "BBKNBR", branch(acc));
                    add(z, "ACCNBR", acc);
                }
                return;
            case "GetAccInfo":
            case "NTQADINF": {
                head(rs, "0", "");
                boolean batch = "NTQADINF".equals(funnam);
                for (Element x : rq.getChildren(batch ? "NTQADINFX" : "SDKACINFX")) {
                    String acc = text(x, "ACCNBR");
                    Element z = add(rs, batch ? "NTQADINFZ" : "NTQACINFZ", null);
                    add(z, "ACCNBR", acc);
                    if (!branch(acc).equals(text(x, "BBKNBR"))) {
                        add(z, "ERRCOD", "ERR0001");
                        add(z, "ERRTXT", "account not at branch " + text(x, "BBKNBR"));
                        continue;
                    }
                    add(z, "ERRCOD", "SUC0000");
                    add(z, "CCYNBR", "10");
                    add(z, "ONLBLV", ledger.balance(acc).toPlainString());
                    add(z, "AVLBLV", ledger.balance(acc).toPlainString());
                    add(z, "ACCBLV", Ledger.closing(acc, LocalDate.now().minusDays(1)).toPlainString());
                    add(z, "INTCOD", "N");
                }
                return;
            }
            case "SDKNTQABINF": {
                Element y = rq.getChild("NTQABINFY");
                String acc = text(y, "ACCNBR");
                head(rs, "0", "");
                for (LocalDate d = LocalDate.parse(text(y, "BGNDAT"), DAY); !d.isAfter(LocalDate.parse(text(y, "ENDDAT"), DAY)); d = d.plusDays(1)) {
                    Element z = add(rs, "NTQABINFZ", null);
                    add(z, "ACCNBR", acc);
                    add(z, "TRSDAT", d.format(DAY));
                    add(z, "BALAMT", Ledger.closing(acc, d).toPlainString());
                }
                return;
            }
            case "GetTransInfo": {
                Element x = rq.getChild("SDKTSINFX");
                String acc = text(x, "ACCNBR");
                head(rs, "0", "");
                for (Ledger.Entry e : ledger.entries(acc, LocalDate.parse(text(x, "BGNDAT"), DAY), LocalDate.parse(text(x, "ENDDAT"), DAY))) {
                    Element z = add(rs, "NTQTSINFZ", null);
                    add(z, "ETYDAT", e.time.format(DAY));
                    add(z, "ETYTIM", e.time.format(DateTimeFormatter.ofPattern("HHmmss")));
                    add(z, "TRSAMT", (e.debit ? e.amount.negate() : e.amount).toPlainString());
                    add(z, "AMTCDR", e.debit ? "D" : "C");
                    add(z, "TRSBLV", e.balance.toPlainString());
                    add(z, "REFNBR", e.serial);
                    add(z, "YURREF", e.reference == null ? "" : e.reference);
                    add(z, "NARTXT", e.explanation);
                    add(z, "RPYACC", e.oppAcc);
                    add(z, "RPYNAM", e.oppName == null ? "" : e.oppName);
                }
                return;
            }
            case "SDKNTCASTRS": {
                Element y = rq.getChild("NTTRXSTRY");
                String acc = text(y, "EACNBR");
                head(rs, "0", "");
                for (Ledger.Entry e : ledger.entries(acc, LocalDate.parse(text(y, "BEGDAT"), DAY), LocalDate.parse(text(y, "ENDDAT"), DAY))) {
                    Element z = add(rs, "NTTRXSTRZ", null);
                    add(z, "CRSCOD", text(y, "CRSCOD"));
                    add(z, "CRPSEQ", text(y, "CRPSEQ"));
                    add(z, "EACNBR", acc);
                    add(z, "BOKDIR", e.debit ? "D" : "C");
                    add(z, "RVSTAG", "N");
                    add(z, "CCYNBR", "10");
                    add(z, "LGRDAT", e.time.format(DAY));
                    add(z, "ETYDAT", e.time.format(DAY));
                    add(z, "ETYTIM", e.time.format(DateTimeFormatter.ofPattern("HHmmss")));
                    add(z, "AVLAMT", e.balance.toPlainString());
                    add(z, "TRXAMT", e.amount.toPlainString());
                    add(z, "RPYACC", e.oppAcc);
                    add(z, "RPYNAM", e.oppName == null ? "" : e.oppName);
                    add(z, "TRXNBR", e.serial);
                    add(z, "TRXTXT", e.explanation);
                }
                return;
            }
            case "SDKNTCACHST": {
                Element y = rq.getChild("NTAUBLSTY");
                String key = text(y, "CRSCOD") + text(y, "CRPSEQ");
                head(rs, "0", "");
                for (LocalDate d = LocalDate.parse(text(y, "BEGDAT"), DAY); !d.isAfter(LocalDate.parse(text(y, "ENDDAT"), DAY)); d = d.plusDays(1)) {
                    Element z = add(rs, "NTAUBLSTZ", null);
                    add(z, "LMTDAT", d.format(DAY));
                    add(z, "LMTAMT", Ledger.closing(key, d).toPlainString());
                }
                return;
            }
            case "Payment":
            case "DCPAYMNT":
            case "NTLLMBRP":
            case "NTAGPRTN":
                transfers(rq, rs, "NTAGPRTN".equals(funnam) ? "NTAGPRTNZ" : "NTQPAYRQZ");
                return;
            case "NTQRYSTY": {
                Element x = rq.getChild("NTQRYSTYX1");
                String reqnbr = byRef.get(text(x, "YURREF"));
                if (reqnbr == null) {
                    head(rs, NO_SUCH_REQUEST, "no request with reference " + text(x, "YURREF"));
                    return;
                }
                head(rs, "0", "");
                status(rs, "NTQRYSTYZ1", reqnbr);
                return;
            }
            case "NTSTLINF":
                head(rs, "0", "");
                for (Element x : rq.getChildren("NTSTLINFX")) {
                    if (requests.containsKey(text(x, "REQNBR"))) {
                        status(rs, "NTSTLINFZ", text(x, "REQNBR"));
                    }
                }
                return;
            case "AgentRequest":
                agentRequest(rq, rs);
                return;
            case "NTAGCAPY":
            case "NTAGCSAL":
                bigBatch(rq, rs);
                return;
            case "NTAGCINY": {
                Element x = rq.getChild("NTAGCINYX1");
                String reqnbr = byRef.get(text(x, "YURREF"));
                if (reqnbr == null) {
                    head(rs, NO_SUCH_REQUEST, "no request with reference " + text(x, "YURREF"));
                    return;
                }
                head(rs, "0", "");
                List<Ledger.Payment> lines = requests.get(reqnbr);
                long ok = lines.stream().filter(CmbDcStandIn::paid).count();
                Element z = add(rs, "NTAGCINZ1", null);
                add(z, "REQNBR", reqnbr);
                add(z, "YURREF", text(x, "YURREF"));
                add(z, "REQSTA", "FIN");
                add(z, "RTNFLG", ok == 0 ? "F" : "S");
                return;
            }
            case "GetAgentDetail":
            case "NTAGDINF": {
                boolean big = "NTAGDINF".equals(funnam);
                String reqnbr = text(rq.getChild(big ? "NTAGDINFY1" : "SDKATDQYX"), "REQNBR");
                List<Ledger.Payment> lines = requests.get(reqnbr);
                if (lines == null) {
                    head(rs, NO_SUCH_REQUEST, "no request " + reqnbr);
                    return;
                }
                head(rs, "0", "");
                List<String> trxseqs = seqs.getOrDefault(reqnbr, Collections.emptyList());
                for (int i = 0; i < lines.size(); i++) {
                    Ledger.Payment p = lines.get(i);
                    boolean ok = paid(p);
                    Element z = add(rs, big ? "NTAGCDTLY1" : "NTAGDTLZ", null);
                    if (big) {
                        add(z, "TRXSEQ", i < trxseqs.size() ? trxseqs.get(i) : "");
                        add(z, "STSCOD", ok ? "S" : "E");
                        add(z, "ERRDSP", ok ? "" : "payee name missing or payer's own account");
                    } else {
                        add(z, "ACCNBR", p.oppAcc);
                        add(z, "CLTNAM", p.oppName);
                        add(z, "TRSAMT", p.amount.toPlainString());
                        add(z, "STSCOD", ok ? "S" : "F");
                        add(z, "ERRTXT", ok ? "" : "payee name missing or payer's own account");
                    }
                }
                return;
            }
            default:
                head(rs, REFUSED, "unknown function " + funnam);
        }
    }

    private void status(Element rs, String name, String reqnbr) {
        Ledger.Payment p = requests.get(reqnbr).get(0);
        boolean ok = paid(p);
        Element z = add(rs, name, null);
        add(z, "REQNBR", reqnbr);
        add(z, "YURREF", p.serial);
        add(z, "REQSTS", "FIN");
        add(z, "RTNFLG", ok ? "S" : "F");
        add(z, "ERRTXT", ok ? "" : "payee name missing or payer's own account");
    }

    private String keep(String ref, List<Ledger.Payment> lines) {
        String reqnbr = String.valueOf(numbers.incrementAndGet());
        requests.put(reqnbr, lines);
        byRef.put(ref, reqnbr);
        return reqnbr;
    }

    private void transfers(Element rq, Element rs, String out) {
        Element mode = rq.getChild("SDKPAYRQX");
        if (text(mode, "BUSMOD").isEmpty()) {
            head(rs, REFUSED, "business mode missing");
            return;
        }
        List<Element> xs = rq.getChildren("DCOPDPAYX");
        List<Ledger.Payment> accepted = new ArrayList<>();
        for (Element x : xs) {
            BigDecimal amt = amount(text(x, "TRSAMT"));
            String ref = text(x, "YURREF");
            if (amt == null || amt.signum() <= 0 || text(x, "CRTACC").isEmpty() || ref.isEmpty() || byRef.containsKey(ref)) {
                head(rs, REFUSED, "reference " + ref + ": amount, payee account or a new reference missing");
                return;
            }
            if (!branch(text(x, "DBTACC")).equals(text(x, "DBTBBK"))) {
                head(rs, REFUSED, "payer account not at branch " + text(x, "DBTBBK"));
                return;
            }
            accepted.add(new Ledger.Payment(ref, text(x, "DBTACC"), null, text(x, "CRTACC"), text(x, "CRTNAM"), amt, text(x, "NUSAGE")));
        }
        head(rs, "0", "");
        for (Ledger.Payment p : accepted) {
            ledger.accept(p);
            String reqnbr = keep(p.serial, Collections.singletonList(p));
            Element z = add(rs, out, null);
            add(z, "REQNBR", reqnbr);
            add(z, "YURREF", p.serial);
            add(z, "REQSTS", "BNK");
            add(z, "RTNFLG", "");
        }
    }

    private void agentRequest(Element rq, Element rs) {
        Element x = rq.getChild("SDKATSRQX");
        String ref = text(x, "YURREF");
        if (text(x, "BUSMOD").isEmpty() || ref.isEmpty() || byRef.containsKey(ref)) {
            head(rs, REFUSED, "business mode or a new reference missing");
            return;
        }
        if (!branch(text(x, "DBTACC")).equals(text(x, "BBKNBR"))) {
            head(rs, REFUSED, "payer account not at branch " + text(x, "BBKNBR"));
            return;
        }
        List<Ledger.Payment> lines = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Element d : rq.getChildren("SDKATDRQX")) {
            BigDecimal amt = amount(text(d, "TRSAMT"));
            if (amt == null || amt.signum() <= 0 || text(d, "ACCNBR").isEmpty()) {
                head(rs, REFUSED, "line amount or account missing");
                return;
            }
            total = total.add(amt);
            lines.add(new Ledger.Payment(ref + "-" + lines.size(), text(x, "DBTACC"), null, text(d, "ACCNBR"), text(d, "CLTNAM"), amt, text(d, "TRSDSP")));
        }
        BigDecimal sum = amount(text(x, "SUM"));
        if (sum == null || sum.compareTo(total) != 0 || !String.valueOf(lines.size()).equals(text(x, "TOTAL"))) {
            head(rs, REFUSED, "SUM or TOTAL does not match the lines");
            return;
        }
        lines.forEach(ledger::accept);
        String reqnbr = keep(ref, lines);
        head(rs, "0", "");
        add(add(rs, "NTREQNBRY", null), "REQNBR", reqnbr);
    }

    private void bigBatch(Element rq, Element rs) {
        Element x = rq.getChild("NTAGCAGCX1");
        String ref = text(x, "YURREF");
        if (text(rq.getChild("NTBUSMODY"), "BUSMOD").isEmpty() || ref.isEmpty() || byRef.containsKey(ref)) {
            head(rs, REFUSED, "business mode or a new reference missing");
            return;
        }
        if (!branch(text(x, "ACCNBR")).equals(text(x, "BBKNBR"))) {
            head(rs, REFUSED, "payer account not at branch " + text(x, "BBKNBR"));
            return;
        }
        List<Ledger.Payment> lines = new ArrayList<>();
        List<String> trxseqs = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Element d : rq.getChildren("NTAGCDTLY1")) {
            BigDecimal amt = amount(text(d, "TRSAMT"));
            if (amt == null || amt.signum() <= 0 || text(d, "ACCNBR").isEmpty()) {
                head(rs, REFUSED, "line amount or account missing");
                return;
            }
            total = total.add(amt);
            trxseqs.add(text(d, "TRXSEQ"));
            lines.add(new Ledger.Payment(ref + "-" + text(d, "TRXSEQ"), text(x, "ACCNBR"), null, text(d, "ACCNBR"), text(d, "ACCNAM"), amt, text(d, "TRSDSP")));
        }
        BigDecimal ttl = amount(text(x, "TTLAMT"));
        if (ttl == null || ttl.compareTo(total) != 0 || !String.valueOf(lines.size()).equals(text(x, "TTLCNT"))) {
            head(rs, REFUSED, "TTLAMT or TTLCNT does not match the lines");
            return;
        }
        lines.forEach(ledger::accept);
        seqs.put(keep(ref, lines), trxseqs);
        head(rs, "0", "");
    }
}
