// Stand-in for the UOB (China) API gateway (bank version UOBCN_DC): JSON over HTTP/1.1, each request
// carrying a JWT (RS256) over its body in the Authorization header. A plain replacement for tests
// and tries, not the bank's software.
package stubs.banks.uob;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.banks.BankStandIn;

public class UobApiStandIn extends BankStandIn {

    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("ddMMyyyy");
    static final int PAGE = 20;

    record Payment(String reference, String accNo, String currency, BigDecimal amount, String payee, String remark,
                   LocalDate date, String code, String description) {
        boolean ok() {
            return "000000".equals(code);
        }
    }

    private final Map<String, Payment> payments = new ConcurrentHashMap<>();

    private volatile PublicKey verifyKey;

    @Override
    public List<String> bankVersions() {
        return List.of("UOBCN_DC");
    }

    /** The public key whose private key signs the clients' JWTs; without one only the payload is checked. */
    public UobApiStandIn trust(PublicKey key) {
        this.verifyKey = key;
        return this;
    }

    /** The client's public key that the settings ship for this bank login (ebg_user_cert public_pk, a Base64 text file). */
    @Override
    public void load(JSONObject settings, JSONObject login) {
        PublicKey key = publicKey(settings, login, "public_pk");
        if (key != null) {
            trust(key);
        }
    }

    /**
     * Plain HTTP/1.1 over a socket: the connector sends a header named "Request Method", which the
     * JDK's HTTP server refuses, so requests are read here (request line, headers, Content-Length body).
     */
    @Override
    protected int serve(int port) throws IOException {
        return tcp(port, this::handle);
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = line(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
            int i = h.indexOf(':');
            if (i > 0) {
                headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
            }
        }
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        URI uri = URI.create(requestLine.split(" ")[1]);
        int status = 200;
        JSONObject out;
        String refused = checkHeaders(headers, body);
        if (refused != null) {
            status = 401;
            out = status(null, "EB0401", refused);
        } else {
            out = answer(uri, body);
        }
        byte[] bytes = out.toJSONString().getBytes(StandardCharsets.UTF_8);
        OutputStream o = socket.getOutputStream();
        o.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Unauthorized") + "\r\nContent-Type: application/json;charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        o.write(bytes);
        o.flush();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private JSONObject answer(URI uri, String body) {
        JSONObject out;
        try {
            JSONObject in = JSONObject.parseObject(body);
            String path = uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            if (path.endsWith("/account/balances")) {
                out = balances(in);
            } else if (path.endsWith("/account/transactions")) {
                out = transactions(in, query);
            } else if (path.endsWith("/payments/fast")) {
                out = pay(in);
            } else if (path.endsWith("/payments/status")) {
                out = queryPay(in);
            } else {
                out = status(null, "EB0404", "unknown path " + path);
            }
        } catch (Exception e) {
            out = status(null, "EB0400", "bad request: " + e.getMessage());
        }
        return out;
    }

    /** The JWT must carry exactly the body as its payload and, with a trusted key, a valid signature. */
    private String checkHeaders(Map<String, String> headers, String body) {
        for (String h : new String[]{"Application-ID", "API-Key", "Client-ID", "Authorization"}) {
            String v = headers.get(h.toLowerCase(Locale.ROOT));
            if (v == null || v.isEmpty()) {
                return "missing header " + h;
            }
        }
        String[] jwt = headers.get("authorization").split("\\.");
        if (jwt.length != 3) {
            return "Authorization is not a JWT";
        }
        String payload = new String(Base64.getMimeDecoder().decode(jwt[1]), StandardCharsets.UTF_8);
        if (!payload.equals(body)) {
            return "JWT payload differs from the body";
        }
        if (verifyKey != null) {
            try {
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initVerify(verifyKey);
                s.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.UTF_8));
                if (!s.verify(Base64.getMimeDecoder().decode(jwt[2]))) {
                    return "JWT signature does not verify";
                }
            } catch (Exception e) {
                return "JWT signature does not verify: " + e.getMessage();
            }
        }
        return null;
    }

    private JSONObject balances(JSONObject in) {
        JSONArray accounts = new JSONArray();
        for (Object o : in.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            JSONObject r = new JSONObject();
            r.put("accountNumber", a.getString("accountNumber"));
            r.put("accountCurrency", a.getString("accountCurrency"));
            BigDecimal bal = balanceOf(a.getString("accountNumber"), LocalDate.now());
            r.put("accountBalance", bal);
            r.put("availableBalance", bal.subtract(new BigDecimal("20.00")));
            accounts.add(r);
        }
        JSONObject out = new JSONObject();
        out.put("transactionReference", in.getString("transactionReference"));
        out.put("accounts", accounts);
        return out;
    }

    private JSONObject transactions(JSONObject in, Map<String, String> query) {
        String accNo = in.getJSONObject("account").getString("accountNumber");
        LocalDate from = LocalDate.parse(query.get("fromDate"), DMY);
        LocalDate to = LocalDate.parse(query.get("toDate"), DMY);
        int offset = query.get("nextRecords") == null ? 0 : Integer.parseInt(query.get("nextRecords"));
        List<JSONObject> all = new ArrayList<>();
        // toDate 00:00 is exclusive: the days from fromDate up to the day before toDate.
        for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
            for (int i = 1; i <= 2; i++) {
                BigDecimal amount = BigDecimal.valueOf(Math.abs((long) (accNo + d + i).hashCode()) % 90000 + 100, 2);
                all.add(tx(d, String.format("%02d:15:00", 9 + i), i == 1 ? "C" : "D", amount, i == 1 ? "receipt" : "charge"));
            }
        }
        for (Payment p : payments.values()) {
            if (p.ok() && p.accNo.equals(accNo) && !p.date.isBefore(from) && p.date.isBefore(to)) {
                all.add(tx(p.date, "12:00:00", "D", p.amount, p.remark));
            }
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(all.size(), offset + PAGE); i++) {
            JSONObject t = all.get(i);
            t.put("sequenceNumber", String.valueOf(i + 1));
            page.add(t);
        }
        JSONObject account = new JSONObject();
        account.put("accountNumber", accNo);
        account.put("transactions", page);
        JSONObject out = new JSONObject();
        out.put("transactionReference", "TX" + accNo + from.format(DMY));
        out.put("account", account);
        out.put("nextRecords", offset + PAGE < all.size() ? String.valueOf(offset + PAGE) : "");
        return out;
    }

    private static JSONObject tx(LocalDate d, String time, String cd, BigDecimal amount, String remark) {
        JSONObject t = new JSONObject();
        t.put("creditDebitCode", cd);
        JSONObject amt = new JSONObject();
        amt.put("Amount", amount);
        t.put("C".equals(cd) ? "creditAmount" : "debitAmount", amt);
        t.put("transactionDateTime", d.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + "T" + time);
        t.put("Remarks", remark);
        return t;
    }

    private JSONObject pay(JSONObject in) {
        String ref = in.getString("transactionReference");
        if (ref == null || ref.isEmpty() || payments.containsKey(ref)) {
            return status(ref, "EB2001", ref == null || ref.isEmpty() ? "transactionReference is empty" : "duplicate transactionReference " + ref);
        }
        String accNo = in.getJSONObject("originatorDetails").getJSONObject("account").getString("accountNumber");
        String payee = in.getJSONObject("receiverDetails").getJSONObject("account").getString("accountNumber");
        JSONObject amount = in.getJSONObject("paymentAmount");
        BigDecimal amt = amount.getBigDecimal("amount");
        if (amt == null || amt.signum() <= 0 || payee == null || payee.equals(accNo)) {
            return status(ref, "EB2002", "payment refused: bad payee or amount");
        }
        // Settled or refused when accepted: the payer's available balance less its payments settled today, the payee's name.
        BigDecimal available = balanceOf(accNo, LocalDate.now()).subtract(new BigDecimal("20.00"));
        for (Payment p : payments.values()) {
            if (p.ok() && p.accNo.equals(accNo) && p.date.equals(LocalDate.now())) {
                available = available.subtract(p.amount);
            }
        }
        String name = in.getJSONObject("receiverDetails").getString("accountName");
        String code = amt.compareTo(available) > 0 ? "EB3001" : name == null || name.trim().isEmpty() ? "EB3002" : "000000";
        String desc = "EB3001".equals(code) ? "rejected: insufficient funds, available " + available.toPlainString()
                : "EB3002".equals(code) ? "rejected: payee account name is missing" : "completed";
        payments.put(ref, new Payment(ref, accNo, amount.getString("currency"), amt, payee, in.getString("remittanceInfo"), LocalDate.now(), code, desc));
        return status(ref, "000000", "accepted");
    }

    private JSONObject queryPay(JSONObject in) {
        JSONObject t = in.getJSONObject("transaction");
        String ref = t.getString("transactionReference");
        Payment p = payments.get(ref);
        if (p == null) {
            return status(ref, "EB4040", "no transaction with reference " + ref);
        }
        if (!p.payee.equals(t.getJSONObject("account").getString("accountNumber"))
                || p.amount.compareTo(t.getJSONObject("paymentAmount").getBigDecimal("amount")) != 0) {
            return status(ref, "EB4041", "reference does not match account or amount");
        }
        return status(ref, p.code, p.description);
    }

    private static JSONObject status(String ref, String code, String desc) {
        JSONObject out = new JSONObject();
        if (ref != null) {
            out.put("transactionReference", ref);
        }
        JSONObject s = new JSONObject();
        s.put("code", code);
        s.put("description", desc);
        out.put("transactionStatus", s);
        return out;
    }

    static BigDecimal balanceOf(String accNo, LocalDate d) {
        return BigDecimal.valueOf(2_000_000L + Math.abs((long) accNo.hashCode()) % 3_000_000L + d.getDayOfYear() * 111L, 2);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    map.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
