// Stand-in for the Bank of Suzhou open API (bank version BSZ_DC): signed JSON requests
// {"data","sign"} posted to /becp/api/<trade code>, answers {"header","body"}. A plain replacement
// for tests and tries, not the bank's software.
package stubs.banks.bsz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import stubs.banks.BankStandIn;

/**
 * Transfers are kept only in this object's memory under a flow number made here, and balances and
 * statements come from formulas on account and date, unlike the bank's API, which reports its real
 * accounts.
 */
public class BszOpenApiStandIn extends BankStandIn {

    record Transfer(String flowNo, String consumerSeq, String payer, String payee, String payeeName, BigDecimal amount,
                    String usage, LocalDate date, boolean ok) {
    }

    private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();
    private final AtomicLong flow = new AtomicLong(70000000);
    private volatile PublicKey clientKey;

    @Override
    public List<String> bankVersions() {
        return List.of("BSZ_DC");
    }

    /** The client's public key; with one, requests whose sign does not verify are refused. */
    public BszOpenApiStandIn trust(PublicKey key) {
        this.clientKey = key;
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

    @Override
    protected int serve(int port) throws IOException {
        return http(port, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject header = new JSONObject(true);
        JSONObject body = new JSONObject(true);
        try {
            JSONObject request = JSON.parseObject(body(exchange, StandardCharsets.UTF_8));
            String data = request.getString("data");
            JSONObject in = JSON.parseObject(data);
            String path = exchange.getRequestURI().getPath();
            String code = path.substring(path.lastIndexOf('/') + 1);
            header.put("CONSUMER_SEQ_NO", in.getString("CONSUMER_SEQ_NO"));
            header.put("SERVICE_CODE", code);
            if (!verify(data, request.getString("sign"))) {
                status(header, "HSEC0001", "sign does not verify");
            } else if (!code.equals(in.getString("SERVICE_CODE")) || isEmpty(in.getString("HOST_NO"))) {
                status(header, "HPUB0001", "SERVICE_CODE differs from the path or HOST_NO is empty");
            } else {
                answer(code, in, header, body);
            }
        } catch (Exception e) {
            status(header, "HPUB9999", "bad request: " + e.getMessage());
        }
        JSONObject out = new JSONObject(true);
        out.put("header", header);
        out.put("body", body);
        reply(exchange, out.toJSONString(), StandardCharsets.UTF_8);
    }

    private void answer(String code, JSONObject in, JSONObject header, JSONObject body) {
        switch (code) {
            case "OPCB000003": {
                String acc = in.getString("CLIENT_ACCT_NO");
                JSONObject a = new JSONObject(true);
                a.put("CLIENT_ACCT_NO", acc);
                a.put("ACCT_SERIAL_NO", "1");
                a.put("PRESENT_BALANCE", balanceOf(acc, LocalDate.now()).toPlainString());
                a.put("TODAY_AVAIL_AMT", balanceOf(acc, LocalDate.now()).subtract(new BigDecimal("8.00")).toPlainString());
                JSONArray accounts = new JSONArray();
                accounts.add(a);
                body.put("ACCT_ARRAY", accounts);
                status(header, "000000", "success");
                return;
            }
            case "OPCB000063": {
                String acc = in.getString("clientAcctNo");
                LocalDate d = date(in.getString("dataDate"));
                JSONArray bills = new JSONArray();
                if (d.isBefore(LocalDate.now())) {
                    JSONObject b = new JSONObject(true);
                    b.put("clientAcctNo", acc);
                    b.put("dataDate", d.format(DateTimeFormatter.BASIC_ISO_DATE));
                    b.put("balance", balanceOf(acc, d).toPlainString());
                    b.put("actualBal", balanceOf(acc, d).toPlainString());
                    bills.add(b);
                }
                body.put("billList", bills);
                status(header, "000000", "success");
                return;
            }
            case "OPCB000024":
                detail(in, header, body);
                return;
            case "OPCB000001":
                transfer(in, header, body);
                return;
            case "OPCB000025":
                result(in, header, body);
                return;
            default:
                status(header, "HPUB0002", "unknown trade " + code);
        }
    }

    private void detail(JSONObject in, JSONObject header, JSONObject body) {
        String acc = in.getString("ACCT_NO");
        LocalDate start = date(in.getString("START_DATE"));
        LocalDate end = date(in.getString("END_DATE"));
        int page = Integer.parseInt(in.getString("CURRENT_PAGE"));
        int size = in.getIntValue("PAGE_ROW_COUNT");
        List<JSONObject> all = new ArrayList<>();
        int seq = 0;
        // Makes up one credit for each day in the range, where the bank lists only bookings that
        // really took place.
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            BigDecimal amt = BigDecimal.valueOf(Math.abs((long) (acc + d).hashCode()) % 70000 + 100, 2);
            all.add(row(d, "101010", "C", amt, balanceOf(acc, d), "6228000000001", "Payer " + d.getDayOfMonth(), "receipt", "L" + d.format(DateTimeFormatter.BASIC_ISO_DATE), ++seq));
        }
        for (Transfer t : transfers.values()) {
            if (t.ok && t.payer.equals(acc) && !t.date.isBefore(start) && !t.date.isAfter(end)) {
                all.add(row(t.date, "150000", "D", t.amount, balanceOf(acc, t.date), t.payee, t.payeeName, t.usage, t.flowNo, ++seq));
            }
        }
        if (all.isEmpty()) {
            status(header, "HDQP2001", "no record");
            return;
        }
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            rows.add(all.get(i));
        }
        body.put("TOTAL_ROW_COUNT", String.valueOf(all.size()));
        body.put("TRAN_LIST_ARRAY", rows);
        status(header, "000000", "success");
    }

    private static JSONObject row(LocalDate d, String time, String dc, BigDecimal amount, BigDecimal balance, String opp,
                                  String oppName, String remark, String logNo, int seq) {
        JSONObject r = new JSONObject(true);
        r.put("ORI_TRAN_DATE", d.format(DateTimeFormatter.BASIC_ISO_DATE));
        r.put("MACHINE_TIME", time);
        r.put("DR_CR_FLAG", dc);
        r.put("OCCUR_AMT", amount.toPlainString());
        r.put("BALANCE", balance.toPlainString());
        r.put("COUNTER_ACCT_NO", opp);
        r.put("COUNTER_ACCT_NAME", oppName);
        r.put("COUNTER_BRANCH_NAME", "BSZ");
        r.put("REMARK", remark == null ? "" : remark);
        r.put("LOG_NO", logNo);
        r.put("LOG_SEQ_NO", String.valueOf(seq));
        return r;
    }

    private void transfer(JSONObject in, JSONObject header, JSONObject body) {
        String seq = in.getString("CONSUMER_SEQ_NO");
        BigDecimal amount = new BigDecimal(in.getString("TRAN_AMT"));
        String payee = in.getString("PAYEE_ACCT_NO");
        boolean ok = amount.signum() > 0 && !isEmpty(payee) && !payee.equals(in.getString("PAYER_ACCT_NO"));
        String flowNo = "F" + flow.incrementAndGet();
        transfers.put(flowNo, new Transfer(flowNo, seq, in.getString("PAYER_ACCT_NO"), payee, in.getString("PAYEE_NAME"), amount,
                in.getString("USAGE"), LocalDate.now(), ok));
        body.put("ORDER_FLOWNO", flowNo);
        body.put("ORDER_STATE", "96");
        body.put("RET_MESSAGE", "accepted");
        status(header, "000000", "success");
    }

    private void result(JSONObject in, JSONObject header, JSONObject body) {
        Transfer t = transfers.get(String.valueOf(in.getString("FLOW_NO")));
        if (t == null) {
            for (Transfer x : transfers.values()) {
                if (x.consumerSeq.equals(in.getString("ORG_LOW_NO"))) {
                    t = x;
                }
            }
        }
        if (t == null) {
            status(header, "HPAY0404", "no transfer " + in.getString("FLOW_NO") + "/" + in.getString("ORG_LOW_NO"));
            return;
        }
        JSONObject item = new JSONObject(true);
        item.put("OLD_ORDER_FLOWNO", t.consumerSeq);
        item.put("ORDER_FLOWNO", t.flowNo);
        item.put("ORDER_STATE", t.ok ? "90" : "91");
        item.put("RET_MESSAGE", t.ok ? "success" : "bad payee or amount");
        JSONArray items = new JSONArray();
        items.add(item);
        body.put("RESULT_ARRAY", items);
        status(header, "000000", "success");
    }

    private boolean verify(String data, String sign) {
        if (clientKey == null) {
            return sign != null;
        }
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(clientKey);
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static LocalDate date(String text) {
        String t = text.replace("-", "");
        return LocalDate.parse(t, DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static void status(JSONObject header, String code, String msg) {
        header.put("RET_CODE", code);
        header.put("RET_MSG", msg);
    }

    static BigDecimal balanceOf(String acc, LocalDate d) {
        // A formula stands in for the bank's booked balance: 6,000,000 cents plus the account hash
        // remainder (below 2,000,000) plus 29 cents per day of the year, at scale 2. Transfers
        // never lower it. Day 10 adds 290 cents, which is 2.90.
        return BigDecimal.valueOf(6_000_000L + Math.abs((long) String.valueOf(acc).hashCode()) % 2_000_000L + d.getDayOfYear() * 29L, 2);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
