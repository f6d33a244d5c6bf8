// Stand-in for China Merchants Bank's open API (bank version CMB_OPA): signed JSON requests
// (form UID/FUNCODE/ALG/DATA, HMAC-SHA256 keyed with the login's sign_key), signed Base64 answers,
// payments, payroll batches, oversea remittances, balance reconciliation, wealth redemption and
// current/fixed deposit transfers. Not a bank's software.
package stubs.banks.cmb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.banks.BankStandIn;
import stubs.banks.cexim.Ledger;

public class CmbOpaStandIn extends BankStandIn {

    public static final String PLACEHOLDER = "__signature_sigdat__";
    public static final String OK = "SUC0000";
    /** Result codes: refused business, unknown reference, refused batch (read as a failure). */
    public static final String REFUSED = "CSRR001";
    public static final String NO_SUCH_REQUEST = "CSRR002";
    public static final String BATCH_REFUSED = "NCB2506";

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Signing keys by user id: from the settings' sign_key properties, or {@link #register}. */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final Ledger ledger = new Ledger();
    /**
     * Requests by bank request number, and request numbers by reference (yurref). Each keeps its
     * reference (ref), day and the business code its status query names (buscod: the payment's own,
     * N03010/N03020 for salary/other batches), else the function code that accepted it.
     */
    private final Map<String, JSONObject> requests = new ConcurrentHashMap<>();
    private final Map<String, String> byRef = new ConcurrentHashMap<>();
    /** Fixed deposits opened by SDKNTCTFOPR, by fixed account number. */
    private final Map<String, JSONObject> fixed = new ConcurrentHashMap<>();
    /** Yearly interest rates in percent of fixed deposits by term in months; withdrawn early, the demand rate. */
    private static final Map<Integer, String> RATES = Map.of(3, "1.15", 6, "1.35", 12, "1.45", 24, "1.65", 36, "1.95", 48, "1.95", 60, "2.00");
    private static final String DEMAND_RATE = "0.10";
    private final AtomicLong numbers = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000);

    @Override
    public List<String> bankVersions() {
        return Collections.singletonList("CMB_OPA");
    }

    /** Lets a user id sign with a key (tests); keys of the settings file are loaded on start. */
    public CmbOpaStandIn register(String uid, String key) {
        keys.put(uid, key);
        return this;
    }

    @Override
    protected int serve(int port) throws IOException {
        loadKeys();
        return http(port, this::handle);
    }

    /** Pairs uid and sign_key properties of each CMB_OPA bank login in the settings file. */
    private void loadKeys() {
        try {
            String path = System.getProperty("ebg.settings");
            String text = null;
            if (path != null && Files.exists(Paths.get(path))) {
                text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = getClass().getClassLoader().getResourceAsStream("ebg-settings.json")) {
                    text = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            if (text == null) {
                return;
            }
            JSONArray props = JSON.parseObject(text).getJSONArray("ebg_bank_property");
            Map<String, String> uids = new HashMap<>();
            Map<String, String> signKeys = new HashMap<>();
            for (int i = 0; props != null && i < props.size(); i++) {
                JSONObject p = props.getJSONObject(i);
                if ("uid".equals(p.getString("key"))) {
                    uids.put(p.getString("bankloginid"), p.getString("value"));
                } else if ("sign_key".equals(p.getString("key"))) {
                    signKeys.put(p.getString("bankloginid"), p.getString("value"));
                }
            }
            uids.forEach((login, uid) -> {
                if (signKeys.containsKey(login)) {
                    keys.put(uid, signKeys.get(login));
                }
            });
        } catch (Exception ignored) {
            // no settings: keys come from register
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : body(exchange, StandardCharsets.UTF_8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            String key = keys.get(form.getOrDefault("UID", ""));
            if (key == null) {
                answer = error("CDCAPI001", "unknown user " + form.get("UID"));
            } else {
                String json = new String(Base64.getMimeDecoder().decode(form.getOrDefault("DATA", "")), StandardCharsets.UTF_8);
                JSONObject root = JSON.parseObject(json);
                String sigdat = root.getJSONObject("signature") == null ? "" : root.getJSONObject("signature").getString("sigdat");
                if (sigdat == null || sigdat.isEmpty() || !hmac(json.replace(sigdat, PLACEHOLDER), key).equals(sigdat)) {
                    answer = error("CDCAPI002", "signature check failed");
                } else {
                    JSONObject request = root.getJSONObject("request");
                    String funcode = request.getJSONObject("head").getString("funcode");
                    answer = signed(business(funcode, request.getJSONObject("body")), request.getJSONObject("head"), key);
                }
            }
        } catch (Exception e) {
            answer = error("CDCAPI003", "bad request: " + e);
        }
        reply(exchange, answer, StandardCharsets.UTF_8);
    }

    private static String error(String code, String msg) {
        JSONObject e = new JSONObject();
        e.put("ErrCode", code);
        e.put("ErrMsg", msg);
        return e.toJSONString();
    }

    /** A result: [code, message, body]. */
    private static Object[] result(String code, String msg, JSONObject body) {
        return new Object[]{code, msg, body == null ? new JSONObject() : body};
    }

    private String signed(Object[] result, JSONObject requestHead, String key) {
        JSONObject head = new JSONObject();
        head.put("funcode", requestHead.getString("funcode"));
        head.put("reqid", requestHead.getString("reqid"));
        head.put("resultcode", result[0]);
        head.put("resultmsg", result[1]);
        JSONObject response = new JSONObject();
        response.put("head", head);
        response.put("body", result[2]);
        JSONObject root = new JSONObject();
        root.put("response", response);
        JSONObject signature = new JSONObject();
        signature.put("sigtim", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        signature.put("sigdat", PLACEHOLDER);
        root.put("signature", signature);
        String text = root.toJSONString();
        text = text.replace(PLACEHOLDER, hmac(text, key));
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject first(JSONObject body, String name) {
        Object o = body.get(name);
        if (o instanceof JSONArray) {
            return ((JSONArray) o).isEmpty() ? new JSONObject() : ((JSONArray) o).getJSONObject(0);
        }
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    private static JSONObject one(String name, JSONObject row) {
        JSONArray a = new JSONArray();
        a.add(row);
        JSONObject body = new JSONObject();
        body.put(name, a);
        return body;
    }

    private String newNumber() {
        return String.valueOf(numbers.incrementAndGet());
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Keeps an accepted request under a new request number, its reference and its business code. */
    private String keep(String ref, String buscod, JSONObject request) {
        String reqnbr = newNumber();
        request.put("reqnbr", reqnbr);
        request.put("ref", ref);
        request.put("buscod", buscod);
        request.put("day", LocalDate.now().format(DAY));
        requests.put(reqnbr, request);
        if (ref != null && !ref.isEmpty()) {
            byRef.put(ref, reqnbr);
        }
        return reqnbr;
    }

    /** The request accepted under the business code that carries every reference the query names (empty ones are not asked). */
    private JSONObject find(String buscod, String reqnbr, String ref) {
        boolean byNbr = reqnbr != null && !reqnbr.isEmpty();
        boolean named = ref != null && !ref.isEmpty();
        JSONObject r = byNbr ? requests.get(reqnbr) : named ? requests.get(byRef.getOrDefault(ref, "")) : null;
        return r == null || !buscod.equals(r.getString("buscod")) || named && !ref.equals(r.getString("ref")) ? null : r;
    }

    /** A payee that fails: no name, or the payer's own account. */
    private static boolean fails(String payer, String payee, String payeeName) {
        return payeeName == null || payeeName.isEmpty() || payee != null && payee.equals(payer);
    }

    private Object[] business(String funcode, JSONObject body) {
        switch (funcode) {
            case "DCLISMOD": {
                JSONObject row = new JSONObject();
                row.put("buscod", body.getString("buscod"));
                row.put("busmod", "00001");
                return result(OK, "success", one("ntqmdlstz", row));
            }
            case "NTQACINF": {
                String acc = first(body, "ntqacinfx").getString("accnbr");
                if (acc == null || acc.length() < 2) {
                    return result(REFUSED, "account missing", null);
                }
                JSONObject row = new JSONObject();
                row.put("accnbr", acc);
                row.put("bbknbr", acc.substring(0, 2));
                return result(OK, "success", one("ntqacinfz", row));
            }
            case "BB1PAYOP":
                return singlePay(first(body, "bb1payopx1"), first(body, "bb1paybmx1").getString("busCod"), "dbtAcc", "crtAcc", "crtNam", "trsAmt", "yurRef", "bb1payopz1", "reqNbr", "reqSts");
            case "NTOPRLKP":
                return singlePay(first(body, "ntoprlkpx1"), first(body, "ntbusmody").getString("buscod"), "dbtacc", "crtacc", "crtnam", "trsamt", "yurref", "ntoprlkpz1", "reqnbr", "reqsts");
            case "BB1PAYQR": {
                JSONObject x = first(body, "bb1payqrx1");
                JSONObject r = find(String.valueOf(x.getString("busCod")), x.getString("reqNbr"), x.getString("yurRef"));
                if (r == null) {
                    return result(NO_SUCH_REQUEST, "no request " + x.getString("yurRef"), null);
                }
                boolean failed = r.getBooleanValue("failed");
                JSONObject row = new JSONObject();
                row.put("reqNbr", r.getString("reqnbr"));
                row.put("yurRef", r.getString("ref"));
                row.put("reqSts", "FIN");
                row.put("rtnFlg", failed ? "F" : "S");
                row.put("rtnNar", failed ? "payee name missing or payer's own account" : "");
                return result(OK, "success", one("bb1payqrz1", row));
            }
            case "NTAGCAPY":
            case "NTAGCSAL":
                return batch(body, "NTAGCSAL".equals(funcode) ? "N03010" : "N03020");
            case "NTAGCINY": {
                JSONObject x = first(body, "ntagcinyx1");
                JSONObject r = find(String.valueOf(x.getString("buscod")), x.getString("reqnbr"), x.getString("yurref"));
                String bgn = x.getString("bgndat");
                String end = x.getString("enddat");
                if (r != null && (bgn != null && !bgn.isEmpty() && r.getString("day").compareTo(bgn) < 0
                        || end != null && !end.isEmpty() && r.getString("day").compareTo(end) > 0)) {
                    r = null;
                }
                if (r == null) {
                    return result(NO_SUCH_REQUEST, "no request " + x.getString("yurref"), null);
                }
                JSONObject row = new JSONObject();
                row.put("reqnbr", r.getString("reqnbr"));
                row.put("yurref", r.getString("ref"));
                row.put("reqsta", "FIN");
                row.put("rtnflg", r.getIntValue("paid") == 0 ? "F" : "S");
                return result(OK, "success", one("ntagcinqz", row));
            }
            case "NTAGDINF": {
                String reqnbr = first(body, "ntagdinfy1").getString("reqnbr");
                JSONObject r = reqnbr == null ? null : requests.get(reqnbr);
                if (r == null || r.getJSONArray("lines") == null) {
                    return result(NO_SUCH_REQUEST, "no request", null);
                }
                JSONArray rows = new JSONArray();
                for (Object o : r.getJSONArray("lines")) {
                    JSONObject line = (JSONObject) o;
                    JSONObject row = new JSONObject();
                    boolean failed = line.getBooleanValue("failed");
                    row.put("trxseq", line.getString("trxseq"));
                    row.put("stscod", failed ? "E" : "S");
                    row.put("errcod", failed ? "E0001" : "");
                    row.put("errdsp", failed ? "payee name missing or payer's own account" : "");
                    rows.add(row);
                }
                JSONObject out = new JSONObject();
                out.put("ntagcdtly1", rows);
                return result(OK, "success", out);
            }
            case "ortOperation":
                return oversea(first(body, "opertRequest"));
            case "queryRemitDetail": {
                String id = first(body, "queryRemitDetail").getString("ormLgcId");
                JSONObject r = find("ortOperation", id, null);
                JSONObject row = new JSONObject();
                if (r == null) {
                    row.put("code", "1001");
                    row.put("message", "no remittance " + id);
                } else {
                    // Refused on acceptance (RJE), or waiting for its expected date (WPA), then remitted (FIN).
                    String expect = r.getString("expectDate");
                    row.put("code", "0000");
                    row.put("message", r.getBooleanValue("failed") ? "payee name or SWIFT code missing" : "success");
                    row.put("ortNbr", "ORT" + id);
                    row.put("busState", r.getBooleanValue("failed") ? "RJE"
                            : expect != null && expect.compareTo(LocalDate.now().format(DAY)) > 0 ? "WPA" : "FIN");
                }
                return result(OK, "success", one("queryRemitDetailResponse", row));
            }
            case "NTNSTQRY1":
                return statements(first(body, "ntnstqryx"));
            case "NTNSTOPR": {
                JSONObject x = first(body, "ntnstoprx");
                if (x.getString("barcod") == null || x.getString("barcod").isEmpty()) {
                    return result(REFUSED, "statement number missing", null);
                }
                JSONObject row = new JSONObject();
                String acc = String.valueOf(x.getString("eacnbr"));
                if (!x.getString("barcod").equals(statementNo(acc, String.valueOf(x.getString("yermth")))) || !"Y".equals(x.getString("balflg")) && !"N".equals(x.getString("balflg"))) {
                    // Refused, nothing kept: a statement this bank never issued, or no balance flag Y/N.
                    row.put("reqsts", "FIN");
                    row.put("rtnflg", "F");
                    row.put("errcod", "E0002");
                    row.put("errtxt", "no statement " + x.getString("barcod") + " of " + acc + " or balance flag not Y/N");
                    return result(OK, "success", one("ntoprrtnz", row));
                }
                // Balances agree (Y): done; they disagree (N): it waits for the bank's check.
                boolean agree = "Y".equals(x.getString("balflg"));
                row.put("reqnbr", keep(x.getString("yurref"), "NTNSTOPR", x));
                row.put("reqsts", agree ? "FIN" : "AUT");
                row.put("rtnflg", agree ? "S" : "");
                return result(OK, "success", one("ntoprrtnz", row));
            }
            case "NTNSTQRY2": {
                JSONObject x = first(body, "ntnstqryx");
                JSONObject r = find("NTNSTOPR", x.getString("reqnbr"), null);
                if (r == null || x.getString("eacnbr") != null && !x.getString("eacnbr").equals(r.getString("eacnbr"))) {
                    return result(NO_SUCH_REQUEST, "no reconciliation " + x.getString("reqnbr"), null);
                }
                JSONObject row = new JSONObject();
                row.put("reqnbr", r.getString("reqnbr"));
                row.put("stscod", "Y".equals(r.getString("balflg")) ? "5" : "3");
                row.put("errtxt", "");
                return result(OK, "success", one("ntnstqryz", row));
            }
            case "NTQDSOPR": {
                JSONObject x = body.getJSONObject("ntqdsoprx") != null ? body.getJSONObject("ntqdsoprx") : first(body, "ntqdsoprx");
                BigDecimal qty = amount(String.valueOf(x.get("ordqty")));
                if (qty == null || qty.signum() <= 0 || x.getString("ripcod") == null || x.getString("ripcod").isEmpty()) {
                    return result(REFUSED, "product or quantity missing", null);
                }
                // The account holds as many units of each product as its opening balance, less what it redeemed.
                BigDecimal held = Ledger.opening(x.getString("eacnbr"));
                for (JSONObject r : requests.values()) {
                    if ("NTQDSOPR".equals(r.getString("buscod")) && !r.getBooleanValue("failed") && x.getString("ripcod").equals(r.getString("ripcod"))
                            && String.valueOf(x.getString("eacnbr")).equals(r.getString("eacnbr"))) {
                        held = held.subtract(amount(String.valueOf(r.get("ordqty"))));
                    }
                }
                x.put("failed", qty.compareTo(held) > 0);
                JSONObject row = new JSONObject();
                row.put("reqnbr", keep(x.getString("yurref"), "NTQDSOPR", x));
                row.put("reqsts", x.getBooleanValue("failed") ? "FIN" : "BAC");
                row.put("rtnflg", x.getBooleanValue("failed") ? "F" : "");
                row.put("errtxt", x.getBooleanValue("failed") ? "quantity above the " + held.toPlainString() + " units held" : "");
                return result(OK, "success", one("ntoprrstz", row));
            }
            case "SDKNTCTFOPR": {
                JSONObject x = first(body, "ntctfoprx");
                BigDecimal amt = amount(x.getString("trsamt"));
                if (amt == null || amt.compareTo(new BigDecimal(10000)) < 0) {
                    return result(REFUSED, "amount below 10000", null);
                }
                int months = Integer.parseInt(x.getString("terdum"));
                String fixAcc = x.getString("accnbr") + "F" + x.getString("terdum");
                for (int n = 2; fixed.containsKey(fixAcc); n++) {
                    fixAcc = x.getString("accnbr") + "F" + x.getString("terdum") + "-" + n;
                }
                String reqnbr = keep(x.getString("yurref"), "SDKNTCTFOPR", x);
                x.put("intdat", LocalDate.now().format(DAY));
                x.put("expdat", LocalDate.now().plusMonths(months).format(DAY));
                x.put("actbal", amt);
                fixed.put(fixAcc, x);
                JSONObject row = new JSONObject();
                row.put("bbknbr", x.getString("bbknbr"));
                row.put("accnbr", fixAcc);
                row.put("intdat", x.getString("intdat"));
                row.put("expdat", x.getString("expdat"));
                row.put("reqnbr", reqnbr);
                return result(OK, "success", one("ntctfoprz", row));
            }
            case "NTFTCOPR": {
                JSONObject x = first(body, "ntftcoprx");
                BigDecimal amt = amount(x.getString("trsamt"));
                if (amt == null || amt.signum() <= 0 || x.getString("fixacc") == null || x.getString("fixacc").isEmpty()) {
                    return result(REFUSED, "fixed account or amount missing", null);
                }
                JSONObject d = fixed.get(x.getString("fixacc"));
                if (d == null || !d.getString("accnbr").equals(x.getString("accnbr"))) {
                    return result(NO_SUCH_REQUEST, "no fixed deposit " + x.getString("fixacc") + " of " + x.getString("accnbr"), null);
                }
                if (amt.compareTo(d.getBigDecimal("actbal")) > 0) {
                    return result(REFUSED, "amount above the deposit's balance " + d.getBigDecimal("actbal").toPlainString(), null);
                }
                String reqnbr = keep(x.getString("yurref"), "NTFTCOPR", x);
                d.put("actbal", d.getBigDecimal("actbal").subtract(amt));
                // Interest at the term's rate for the term when withdrawn on or after expiry, else at the demand rate for the days held.
                LocalDate start = LocalDate.parse(d.getString("intdat"), DAY);
                LocalDate expiry = LocalDate.parse(d.getString("expdat"), DAY);
                int months = Integer.parseInt(d.getString("terdum"));
                BigDecimal interest = LocalDate.now().isBefore(expiry)
                        ? amt.multiply(new BigDecimal(DEMAND_RATE)).multiply(new BigDecimal(ChronoUnit.DAYS.between(start, LocalDate.now()))).divide(new BigDecimal(36000), 2, BigDecimal.ROUND_HALF_UP)
                        : amt.multiply(new BigDecimal(RATES.getOrDefault(months, DEMAND_RATE))).multiply(new BigDecimal(months)).divide(new BigDecimal(1200), 2, BigDecimal.ROUND_HALF_UP);
                JSONObject row = new JSONObject();
                row.put("terdum", d.getString("terdum"));
                row.put("intdat", d.getString("intdat"));
                row.put("expdat", d.getString("expdat"));
                row.put("eindat", LocalDate.now().format(DAY));
                row.put("actbal", d.getBigDecimal("actbal").setScale(2).toPlainString());
                row.put("trsamt", amt.toPlainString());
                row.put("intamt", interest.toPlainString());
                row.put("taxamt", "0.00");
                row.put("feeccy", x.getString("ccynbr"));
                row.put("feeamt", "0.00");
                row.put("reqnbr", reqnbr);
                row.put("rsv50z", "");
                return result(OK, "success", one("ntftcoprz", row));
            }
            default:
                return result(REFUSED, "unknown function " + funcode, null);
        }
    }

    private Object[] singlePay(JSONObject x, String buscod, String payer, String payee, String name, String amt, String ref,
                               String out, String nbr, String sts) {
        BigDecimal amount = amount(String.valueOf(x.get(amt)));
        if (amount == null || amount.signum() <= 0 || x.getString(payee) == null || x.getString(payee).isEmpty()) {
            return result(REFUSED, "payee account or amount missing", null);
        }
        if (x.getString(ref) == null || byRef.containsKey(x.getString(ref))) {
            return result(REFUSED, "reference missing or already used: " + x.getString(ref), null);
        }
        x.put("failed", fails(x.getString(payer), x.getString(payee), x.getString(name)));
        String reqnbr = keep(x.getString(ref), buscod, x);
        ledger.accept(new Ledger.Payment(x.getString(ref), x.getString(payer), null, x.getString(payee), x.getString(name), amount, ""));
        JSONObject row = new JSONObject();
        row.put(nbr, reqnbr);
        row.put(sts, "NTE");
        row.put("rtnFlg", "");
        return result(OK, "success", one(out, row));
    }

    /** NTAGCAPY / NTAGCSAL: the lines' count and total must agree with the summary. */
    private Object[] batch(JSONObject body, String buscod) {
        JSONObject sum = body.getJSONObject("ntagcagcx1");
        JSONArray lines = body.getJSONArray("ntagcdtly1");
        if (sum == null || lines == null || lines.isEmpty()) {
            return result(BATCH_REFUSED, "no lines", null);
        }
        BigDecimal total = BigDecimal.ZERO;
        int paid = 0;
        List<JSONObject> kept = new ArrayList<>();
        for (Object o : lines) {
            JSONObject line = (JSONObject) o;
            BigDecimal a = amount(line.getString("trsamt"));
            if (a == null || a.signum() <= 0) {
                return result(BATCH_REFUSED, "line " + line.getString("trxseq") + ": bad amount", null);
            }
            total = total.add(a);
            boolean failed = fails(sum.getString("accnbr"), line.getString("accnbr"), line.getString("accnam"));
            line.put("failed", failed);
            paid += failed ? 0 : 1;
            kept.add(line);
        }
        BigDecimal ttl = amount(sum.getString("ttlamt"));
        if (ttl == null || ttl.compareTo(total) != 0 || sum.getIntValue("ttlcnt") != lines.size()) {
            return result(BATCH_REFUSED, "count or total does not match the lines", null);
        }
        String ref = sum.getString("yurref");
        if (ref == null || byRef.containsKey(ref)) {
            return result(REFUSED, "reference missing or already used: " + ref, null);
        }
        JSONObject r = new JSONObject();
        r.put("lines", kept);
        r.put("paid", paid);
        String reqnbr = keep(ref, buscod, r);
        JSONObject row = new JSONObject();
        row.put("reqnbr", reqnbr);
        row.put("rsv50z", "");
        return result(OK, "success", one("ntagcagcz1", row));
    }

    private Object[] oversea(JSONObject x) {
        JSONObject row = new JSONObject();
        BigDecimal amount = amount(String.valueOf(x.get("transAmt")));
        if (amount == null || amount.signum() <= 0 || x.getString("remittanceAccount") == null || x.getString("remittanceAccount").isEmpty()) {
            row.put("code", "2001");
            row.put("message", "payee account or amount missing");
        } else if (x.getString("applyNo") == null || byRef.containsKey(x.getString("applyNo"))) {
            row.put("code", "2002");
            row.put("message", "apply number missing or already used");
        } else {
            x.put("failed", x.getString("remittanceName") == null || x.getString("remittanceName").isEmpty()
                    || x.getString("remittanceSwiftCode") == null || x.getString("remittanceSwiftCode").isEmpty());
            String id = keep(x.getString("applyNo"), "ortOperation", x);
            row.put("code", "0000");
            row.put("message", "accepted");
            row.put("ormLgcId", id);
        }
        return result(OK, "success", one("opertResponse", row));
    }

    /** The number of the account's statement of a month (yyyyMM). */
    private static String statementNo(String acc, String month) {
        return "BR" + month + Math.abs(acc.hashCode() % 100000);
    }

    /** One statement row per month from yermth to endmth, balance at the month's end. */
    private Object[] statements(JSONObject x) {
        String acc = x.getString("eacnbr");
        if (acc == null || acc.isEmpty()) {
            return result(REFUSED, "account missing", null);
        }
        YearMonth from = YearMonth.parse(x.getString("yermth"), DateTimeFormatter.ofPattern("yyyyMM"));
        YearMonth to = YearMonth.parse(x.getString("endmth"), DateTimeFormatter.ofPattern("yyyyMM"));
        JSONArray rows = new JSONArray();
        for (YearMonth m = from; !m.isAfter(to) && rows.size() < 24; m = m.plusMonths(1)) {
            JSONObject row = new JSONObject();
            String month = m.format(DateTimeFormatter.ofPattern("yyyyMM"));
            row.put("bchnbr", acc.length() >= 2 ? acc.substring(0, 2) : acc);
            row.put("barcod", statementNo(acc, month));
            row.put("yermth", month);
            row.put("barseq", "1");
            row.put("actseq", "1");
            row.put("accnbr", acc);
            row.put("ectflg", "N");
            row.put("stscod", "A");
            row.put("balflg", "");
            row.put("actbal", Ledger.closing(acc, m.atEndOfMonth()).toPlainString());
            row.put("ccynbr", "10");
            row.put("eacnbr", acc);
            rows.add(row);
        }
        JSONObject body = one("ntnstqryx", x);
        body.put("ntnstqryz", rows);
        return result(OK, "success", body);
    }
}
