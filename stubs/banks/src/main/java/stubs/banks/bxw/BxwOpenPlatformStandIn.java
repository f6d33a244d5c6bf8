// Stand-in for the XW bank open platform (bank version BXW_OPA): signed JSON over HTTP at
// /api/<service>. A plain replacement for tests and tries, not the bank's software.
package stubs.banks.bxw;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.banks.BankStandIn;

public class BxwOpenPlatformStandIn extends BankStandIn {

    static final DateTimeFormatter D = DateTimeFormatter.BASIC_ISO_DATE;

    record Transfer(String orderNo, String outAcct, String inAcct, String inName, BigDecimal amount, String remark,
                    LocalDate date, boolean ok) {
    }

    private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();
    private KeyPair serverKeys;
    private volatile PublicKey clientKey;

    /** The key pair that signs the answers: the settings' one, else (tests) one made on first use. */
    private synchronized KeyPair serverKeys() {
        if (serverKeys == null) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                serverKeys = g.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return serverKeys;
    }

    @Override
    public List<String> bankVersions() {
        return List.of("BXW_OPA");
    }

    /** The key that signs this platform's answers (the bank login's server_pk). */
    public PublicKey publicKey() {
        return serverKeys().getPublic();
    }

    /** The client's public key; with one, requests whose signature does not verify are refused. */
    public BxwOpenPlatformStandIn trust(PublicKey key) {
        this.clientKey = key;
        return this;
    }

    /**
     * The keys that the settings ship for this bank login (ebg_user_cert, Base64 text files): the user's public_pk,
     * which requests must verify with, and this platform's server_pk and server_sk, which sign the answers.
     */
    @Override
    public void load(JSONObject settings, JSONObject login) {
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey user = publicKey(settings, login, "public_pk");
            byte[] pub = userCert(settings, login, "server_pk");
            byte[] key = userCert(settings, login, "server_sk");
            if (user != null) {
                trust(user);
            }
            if (pub != null && key != null) {
                synchronized (this) {
                    serverKeys = new KeyPair(kf.generatePublic(new X509EncodedKeySpec(pub)), kf.generatePrivate(new PKCS8EncodedKeySpec(key)));
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("keys of bank login " + login.getString("id"), e);
        }
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject in = JSON.parseObject(body(exchange, StandardCharsets.UTF_8));
            if (clientKey != null && !verify(in)) {
                answer = answer("4001", "signature does not verify", null);
            } else {
                JSONObject biz = JSON.parseObject(in.getString("biz_content"));
                String path = exchange.getRequestURI().getPath();
                String service = path.substring(path.lastIndexOf('/') + 1);
                if (!service.equals(in.getString("service"))) {
                    answer = answer("4002", "service differs from the path", null);
                } else if (isEmpty(biz.getString("mcht_no")) || isEmpty(in.getString("app_id"))) {
                    answer = answer("4003", "app_id or mcht_no is empty", null);
                } else {
                    answer = answer("0000", "success", business(service, biz));
                }
            }
        } catch (Exception e) {
            answer = answer("9999", "bad request: " + e.getMessage(), null);
        }
        reply(exchange, answer.toJSONString(), StandardCharsets.UTF_8);
    }

    private JSONObject business(String service, JSONObject biz) {
        switch (service) {
            case "queryBalance":
                return balance(biz);
            case "queryDetail":
                return detail(biz);
            case "transfer":
                return transfer(biz);
            case "queryTransfer":
                return queryTransfer(biz);
            default:
                return result("1", "unknown service " + service);
        }
    }

    private JSONObject balance(JSONObject biz) {
        String acct = biz.getString("acct_no");
        if (isEmpty(acct)) {
            return result("1", "acct_no is empty");
        }
        String balDate = biz.getString("bal_date");
        JSONObject data = result("0", "success");
        if (isEmpty(balDate)) {
            data.put("cur_avail_bal", balanceOf(acct, LocalDate.now()).toPlainString());
        } else {
            LocalDate d = LocalDate.parse(balDate, D);
            if (!d.isBefore(LocalDate.now())) {
                return result("1", "bal_date must be before today");
            }
            data.put("his_avail_bal", balanceOf(acct, d).toPlainString());
        }
        return data;
    }

    private JSONObject detail(JSONObject biz) {
        String acct = biz.getString("acct_no");
        LocalDate start = LocalDate.parse(biz.getString("start_date"), D);
        LocalDate end = LocalDate.parse(biz.getString("end_date"), D);
        if (isEmpty(acct) || end.isBefore(start)) {
            return result("1", "acct_no is empty or end_date before start_date");
        }
        int pageNo = Integer.parseInt(biz.getString("page_no"));
        int size = Integer.parseInt(biz.getString("page_size"));
        List<JSONObject> all = new ArrayList<>();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            BigDecimal amt = BigDecimal.valueOf(Math.abs((long) (acct + d).hashCode()) % 60000 + 100, 2);
            all.add(record("XW" + d.format(D) + "01", d, "103000", "C", amt, balanceOf(acct, d), "6230000000001",
                    "Payer " + d.getDayOfMonth(), "XW Bank", "receipt"));
        }
        for (Transfer t : transfers.values()) {
            if (t.ok && t.outAcct.equals(acct) && !t.date.isBefore(start) && !t.date.isAfter(end)) {
                all.add(record("XW" + t.orderNo, t.date, "150000", "D", t.amount, balanceOf(acct, t.date), t.inAcct,
                        t.inName, "", t.remark));
            }
        }
        JSONArray list = new JSONArray();
        int from = (pageNo - 1) * size;
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            list.add(all.get(i));
        }
        JSONObject data = result("0", "success");
        data.put("list", list);
        data.put("has_more", from + size < all.size() ? "1" : "0");
        return data;
    }

    private static JSONObject record(String seq, LocalDate d, String time, String dc, BigDecimal amt, BigDecimal bal,
                                     String opp, String oppName, String oppBank, String remark) {
        JSONObject r = new JSONObject(true);
        r.put("seq_no", seq);
        r.put("trans_date", d.format(D));
        r.put("trans_time", time);
        r.put("dc_flag", dc);
        r.put("amount", amt.toPlainString());
        r.put("balance", bal.toPlainString());
        r.put("opp_acct_no", opp);
        r.put("opp_acct_name", oppName);
        r.put("opp_bank_name", oppBank);
        r.put("remark", remark == null ? "" : remark);
        return r;
    }

    private JSONObject transfer(JSONObject biz) {
        String orderNo = biz.getString("mcht_order_no");
        if (isEmpty(orderNo) || transfers.containsKey(orderNo)) {
            return result("1", isEmpty(orderNo) ? "mcht_order_no is empty" : "duplicate mcht_order_no " + orderNo);
        }
        BigDecimal amount = new BigDecimal(biz.getString("amount"));
        String in = biz.getString("in_acct_no");
        // Turned down later when payer = payee or the amount is not positive.
        boolean ok = amount.signum() > 0 && !isEmpty(in) && !in.equals(biz.getString("out_acct_no"));
        transfers.put(orderNo, new Transfer(orderNo, biz.getString("out_acct_no"), in, biz.getString("in_acct_name"),
                amount, biz.getString("remark"), LocalDate.now(), ok));
        JSONObject data = result("0", "accepted");
        data.put("order_status", "P");
        return data;
    }

    private JSONObject queryTransfer(JSONObject biz) {
        String orderNo = biz.getString("mcht_order_no");
        Transfer t = transfers.get(orderNo);
        if (t == null) {
            return result("2", "no transfer with mcht_order_no " + orderNo);
        }
        JSONObject data = result("0", t.ok ? "paid" : "refused: bad payee or amount");
        data.put("order_status", t.ok ? "S" : "F");
        return data;
    }

    private boolean verify(JSONObject in) throws GeneralSecurityException {
        String sign = in.getString("sign");
        if (sign == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        in.keySet().stream().filter(k -> !"sign".equals(k)).sorted().forEach(k -> {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(k).append('=').append(in.getString(k));
        });
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initVerify(clientKey);
        s.update(sb.toString().getBytes(StandardCharsets.UTF_8));
        return s.verify(Base64.getDecoder().decode(sign));
    }

    private JSONObject answer(String code, String message, JSONObject data) {
        JSONObject out = new JSONObject(true);
        out.put("code", code);
        out.put("message", message);
        if (data != null) {
            String text = data.toJSONString();
            out.put("data", text);
            try {
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initSign(serverKeys().getPrivate());
                s.update(text.getBytes(StandardCharsets.UTF_8));
                out.put("sign", Base64.getEncoder().encodeToString(s.sign()));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static JSONObject result(String dealResult, String message) {
        JSONObject data = new JSONObject(true);
        data.put("deal_result", dealResult);
        data.put("return_message", message);
        return data;
    }

    /**
     * Balances here are made up from the account number's hash plus 53 per day of the year, not
     * read from any bookings. A real bank reports the account's booked balance instead, so a
     * transfer accepted by this class never lowers what balance queries show.
     */
    static BigDecimal balanceOf(String acct, LocalDate d) {
        return BigDecimal.valueOf(1_000_000L + Math.abs((long) acct.hashCode()) % 4_000_000L + d.getDayOfYear() * 53L, 2);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
