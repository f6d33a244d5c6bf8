// Stand-in for the HSBL (恒生银行) payments/accounts API and front machine that 036_dc talks to:
// HTTP POST of JSON (balances, transactions, single and bulk payments, payment status) with the
// client-id/client-secret/profile-id headers. Not the bank's software: a plain replacement.
package stubs.banks.hsbl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.banks.BankStandIn;

public class HsblApiStandIn extends BankStandIn {

    public static final String UNAUTHORIZED = "401";
    public static final String BAD_REQUEST = "400";
    public static final String NOT_FOUND = "404";
    public static final String DUPLICATE = "409";

    /** Payments by paymentReference; bulks by batchReference (their payment references). */
    private final Map<String, JSONObject> payments = new ConcurrentHashMap<>();
    private final Map<String, List<String>> bulks = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return List.of("HSBL_DC");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            // Only the presence of client-id is checked here, and client-secret and profile-id are
            // ignored, so no credential is verified, unlike the bank's API, which authenticates
            // the caller.
            String id = exchange.getRequestHeaders().getFirst("client-id");
            String answer = id == null || id.isEmpty()
                    ? error(UNAUTHORIZED, "client-id missing").toJSONString()
                    : answer(exchange.getRequestURI().getPath(), body(exchange, StandardCharsets.UTF_8)).toJSONString();
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            reply(exchange, answer, StandardCharsets.UTF_8);
        });
    }

    JSONObject answer(String path, String text) {
        JSONObject in;
        try {
            in = JSON.parseObject(text);
        } catch (RuntimeException e) {
            return error(BAD_REQUEST, "malformed JSON");
        }
        if (path.endsWith("/balances")) {
            return balance(in);
        }
        if (path.endsWith("/transactions")) {
            return transactions(in);
        }
        if (path.endsWith("/bulk-payments/instant-receipt")) {
            return bulk(in);
        }
        if (path.endsWith("/instant-receipt")) {
            return pay(in, in.getString("debtorAccount"));
        }
        if (path.endsWith("/payments/status")) {
            return status(in);
        }
        return error(NOT_FOUND, "no such service " + path);
    }

    private static JSONObject error(String code, String message) {
        JSONObject e = new JSONObject(true);
        e.put("errorCode", code);
        e.put("errorMessage", message);
        return e;
    }

    static BigDecimal opening(String acc) {
        long n = 0;
        for (char c : acc.toCharArray()) {
            n = Character.isDigit(c) ? (n * 10 + c - '0') % 100000 : n;
        }
        return new BigDecimal(900000 + n).setScale(2);
    }

    private BigDecimal paid(String acc) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject p : payments.values()) {
            if (acc.equals(p.getString("debtorAccount")) && "ACSC".equals(p.getString("status"))) {
                sum = sum.add(p.getBigDecimal("amount"));
            }
        }
        return sum;
    }

    private JSONObject balance(JSONObject in) {
        String acc = in.getString("accountNumber");
        if (acc == null || acc.isEmpty()) {
            return error(BAD_REQUEST, "accountNumber missing");
        }
        BigDecimal bal = opening(acc).subtract(paid(acc));
        JSONObject out = new JSONObject(true);
        out.put("accountNumber", acc);
        out.put("currency", in.getString("currency"));
        out.put("ledgerBalance", bal.toPlainString());
        out.put("availableBalance", bal.toPlainString());
        return out;
    }

    /** One credit a day and the settled payments of the account, pageSize rows a page. */
    private JSONObject transactions(JSONObject in) {
        String acc = in.getString("accountNumber");
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(in.getString("fromDate"));
            to = LocalDate.parse(in.getString("toDate"));
        } catch (RuntimeException e) {
            return error(BAD_REQUEST, "bad dates");
        }
        int page = Math.max(1, in.getIntValue("pageNumber"));
        int size = Math.max(1, in.getIntValue("pageSize"));
        List<JSONObject> rows = new ArrayList<>();
        BigDecimal balance = opening(acc);
        // Each day gets one invented credit of day-of-month × 100 + 3 (103.00 on the 1st) in place
        // of the account's real incoming entries.
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            BigDecimal amount = new BigDecimal(d.getDayOfMonth() * 100 + 3).setScale(2);
            balance = balance.add(amount);
            rows.add(row("T" + d + "-1", d + "T09:00:00", "CRDT", amount, balance, in.getString("currency"), "HK0001", "ACME LTD", "SALES"));
            for (JSONObject p : payments.values()) {
                if (acc.equals(p.getString("debtorAccount")) && "ACSC".equals(p.getString("status")) && d.toString().equals(p.getString("day"))) {
                    balance = balance.subtract(p.getBigDecimal("amount"));
                    rows.add(row("T" + p.getString("paymentReference"), d + "T15:00:00", "DBIT", p.getBigDecimal("amount"), balance,
                            p.getString("currency"), p.getString("creditorAccount"), p.getString("creditorName"), p.getString("remittanceInformation")));
                }
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("accountNumber", acc);
        out.put("pageNumber", page);
        out.put("totalPages", Math.max(1, (rows.size() + size - 1) / size));
        int start = Math.min((page - 1) * size, rows.size());
        out.put("transactions", new JSONArray(new ArrayList<>(rows.subList(start, Math.min(start + size, rows.size())))));
        return out;
    }

    private static JSONObject row(String id, String time, String ind, BigDecimal amount, BigDecimal balance, String ccy, String acc, String name, String text) {
        JSONObject r = new JSONObject(true);
        r.put("transactionId", id);
        r.put("bookingDateTime", time);
        r.put("creditDebitIndicator", ind);
        r.put("amount", amount.toPlainString());
        r.put("balance", balance.toPlainString());
        r.put("currency", ccy);
        r.put("counterpartyAccount", acc);
        r.put("counterpartyName", name);
        r.put("narrative", text);
        return r;
    }

    /** Settled at once: ACSC, or RJCT without a creditor account or name, or a bad amount. */
    private JSONObject pay(JSONObject p, String debtor) {
        String ref = p.getString("paymentReference");
        if (ref == null || ref.isEmpty() || payments.containsKey(ref)) {
            return error(DUPLICATE, "paymentReference missing or used");
        }
        JSONObject kept = new JSONObject(true);
        kept.putAll(p);
        kept.put("debtorAccount", debtor);
        kept.put("day", LocalDate.now().toString());
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.getString("amount"));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        boolean ok = amount.signum() > 0 && p.getString("creditorAccount") != null && p.getString("creditorName") != null;
        kept.put("status", ok ? "ACSC" : "RJCT");
        kept.put("statusReason", ok ? "settled" : "invalid creditor or amount");
        payments.put(ref, kept);
        JSONObject out = new JSONObject(true);
        out.put("paymentReference", ref);
        out.put("status", ok ? "ACCP" : "RJCT");
        out.put("statusReason", kept.getString("statusReason"));
        return out;
    }

    private JSONObject bulk(JSONObject in) {
        String batch = in.getString("batchReference");
        JSONArray list = in.getJSONArray("payments");
        if (batch == null || bulks.containsKey(batch) || list == null || list.isEmpty() || list.size() != in.getIntValue("numberOfPayments")) {
            return error(BAD_REQUEST, "batchReference used or payments do not match numberOfPayments");
        }
        JSONArray results = new JSONArray();
        List<String> refs = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            results.add(pay(list.getJSONObject(i), in.getString("debtorAccount")));
            refs.add(list.getJSONObject(i).getString("paymentReference"));
        }
        bulks.put(batch, refs);
        JSONObject out = new JSONObject(true);
        out.put("batchReference", batch);
        out.put("status", "ACCP");
        out.put("payments", results);
        return out;
    }

    private JSONObject status(JSONObject in) {
        String batch = in.getString("batchReference");
        if (batch != null) {
            List<String> refs = bulks.get(batch);
            if (refs == null) {
                return error(NOT_FOUND, "no such batch " + batch);
            }
            JSONArray rows = new JSONArray();
            for (String ref : refs) {
                rows.add(state(payments.get(ref)));
            }
            JSONObject out = new JSONObject(true);
            out.put("batchReference", batch);
            out.put("payments", rows);
            return out;
        }
        JSONObject p = payments.get(String.valueOf(in.getString("paymentReference")));
        return p == null ? error(NOT_FOUND, "no such payment") : state(p);
    }

    private static JSONObject state(JSONObject p) {
        JSONObject out = new JSONObject(true);
        out.put("paymentReference", p.getString("paymentReference"));
        out.put("status", p.getString("status"));
        out.put("statusReason", p.getString("statusReason"));
        return out;
    }
}
