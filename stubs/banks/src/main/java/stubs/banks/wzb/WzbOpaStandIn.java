// Stand-in for the WZB (温州银行) open-platform gateway used by 057_opa: HTTPS POST of a JSON envelope
// (appId, apiName, timestamp, requestId, bizContent SM4-CBC encrypted and Base64, sign SM2 over the fields),
// answered in the same envelope (code, msg, requestId, bizContent, sign): balance, paged detail, single and
// batch payments and their queries. Its server certificate is the one PabOpaStandIn makes with keytool.
// Not the bank's software: a plain replacement answering from the request's own values.
package stubs.banks.wzb;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stubs.banks.BankStandIn;
import stubs.banks.pab.PabOpaStandIn;

/**
 * Answers every call from the request's own values and two in-memory maps rather than from real
 * accounts, unlike the bank's gateway. Balances come from a hash of the account number, and
 * statements are generated at two rows a day. A payment's outcome is fixed by a rule on the payee
 * name and that made-up balance. Accepted payments and batches live only as long as this object,
 * so a new instance forgets every serial and batch number.
 */
public class WzbOpaStandIn extends BankStandIn {

    public static final String OK = "000000";
    /** Refusals: bad envelope, bad signature, unknown api, duplicate serial, unknown serial. */
    public static final String BAD_MESSAGE = "GW0001";
    public static final String BAD_SIGNATURE = "GW0002";
    public static final String BAD_API = "GW0004";
    public static final String DUPLICATE = "PAY409";
    public static final String NOT_FOUND = "PAY404";
    /** The gateway's SM2 key pair (the public key goes into the settings as public_key). */
    public static final String GATEWAY_PRIVATE_KEY = "394F380959E96C0C2D86A7078FA8D6316655D7D4CD3EA1BD5526BDF14B9C8446";
    public static final String GATEWAY_PUBLIC_KEY = "0409f9df311e5421a150dd7d161e4bc5c672179fad1833fc076bb08ff356f35020ccea490ce26775a52dc6ea718cc1aa600aed05fbf35e084a6632f6072da9ad13";
    /** The public key of the customer key pair named in the settings (private_key there). */
    public static final String CUSTOMER_PUBLIC_KEY = "04d5548c7825cbb56150a3506cd57464af8a1ae0519dfaf3c58221dc810caf28dd921073768fe3d59ce54e79a49445cf73fed23086537027264d168946d479533e";
    public static final String SM4_KEY = "6b64b8c0e1a24f3e9d57a0c3f1e2d4b5";
    public static final String SM4_IV = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;

    private final String customerPublicKey;
    private final byte[] sm4Key;
    private final byte[] sm4Iv;
    /** Accepted payments by serial, batches by batch number (their serials). */
    private final Map<String, JSONObject> payments = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> batches = new ConcurrentHashMap<>();
    private HttpsServer server;

    public WzbOpaStandIn() {
        this(CUSTOMER_PUBLIC_KEY, SM4_KEY, SM4_IV);
    }

    public WzbOpaStandIn(String customerPublicKey, String sm4Key, String sm4Iv) {
        this.customerPublicKey = customerPublicKey;
        this.sm4Key = SmCrypto.hex(sm4Key);
        this.sm4Iv = SmCrypto.hex(sm4Iv);
    }

    @Override
    public List<String> bankVersions() {
        return List.of("WZB_OPA");
    }

    @Override
    protected int serve(int port) throws IOException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(PabOpaStandIn.keyStore())) {
                store.load(in, PabOpaStandIn.STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PabOpaStandIn.STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        server.createContext("/", exchange -> {
            byte[] answer = answer(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    @Override
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    String answer(String request) {
        JSONObject in;
        JSONObject biz;
        try {
            in = JSON.parseObject(request);
            String signed = in.getString("appId") + in.getString("apiName") + in.getString("timestamp") + in.getString("requestId") + in.getString("bizContent");
            if (customerPublicKey != null && !SmCrypto.verify(customerPublicKey, signed.getBytes(StandardCharsets.UTF_8),
                    Base64.getDecoder().decode(in.getString("sign")))) {
                return out(in.getString("requestId"), BAD_SIGNATURE, "验签失败", null);
            }
            biz = JSON.parseObject(new String(SmCrypto.sm4CbcDecrypt(sm4Key, sm4Iv, Base64.getDecoder().decode(in.getString("bizContent"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return out(null, BAD_MESSAGE, "报文格式错误", null);
        }
        String requestId = in.getString("requestId");
        switch (String.valueOf(in.getString("apiName"))) {
            case "account.balance.query":
                return balance(requestId, biz);
            case "account.detail.query":
                return detail(requestId, biz);
            case "pay.single.submit":
                return paySingle(requestId, biz);
            case "pay.single.query":
                return querySingle(requestId, biz);
            case "pay.batch.submit":
                return payBatch(requestId, biz);
            case "pay.batch.query":
                return queryBatch(requestId, biz);
            default:
                return out(requestId, BAD_API, "不支持的接口" + in.getString("apiName"), null);
        }
    }

    /**
     * Gives a made-up balance from the account number's hash, whereas a bank reports the account's
     * booked balance. The absolute value of hashCode % 33000 lies in 0..32999, so the result is
     * 660000.00 to 692999.00, and the same account always gets the same figure.
     */
    public static BigDecimal balanceOf(String accNo) {
        return new BigDecimal(660000 + Math.abs(accNo.hashCode() % 33000)).setScale(2);
    }

    private String balance(String requestId, JSONObject biz) {
        String accNo = biz.getString("acctNo");
        JSONObject out = new JSONObject();
        out.put("acctNo", accNo);
        out.put("currency", biz.getString("currency"));
        out.put("balance", balanceOf(accNo).toPlainString());
        out.put("availBalance", balanceOf(accNo).subtract(new BigDecimal("66")).toPlainString());
        return out(requestId, OK, "成功", out);
    }

    /** Two records a day from beginDate to endDate (at most today), pageSize to a page, pages from 1. */
    private String detail(String requestId, JSONObject biz) {
        String accNo = biz.getString("acctNo");
        LocalDate begin = LocalDate.parse(biz.getString("beginDate"), YMD);
        LocalDate end = LocalDate.parse(biz.getString("endDate"), YMD);
        JSONArray all = new JSONArray();
        BigDecimal balance = balanceOf(accNo);
        for (LocalDate day = begin; !day.isAfter(end) && !day.isAfter(LocalDate.now()) && all.size() < 400; day = day.plusDays(1)) {
            for (int i = 1; i <= 2; i++) {
                BigDecimal amount = new BigDecimal(day.getDayOfMonth() * 90 + i).setScale(2);
                balance = i == 1 ? balance.add(amount) : balance.subtract(amount);
                JSONObject row = new JSONObject();
                row.put("transDate", day.format(YMD));
                row.put("transTime", i == 1 ? "083000" : "173000");
                row.put("transSeqno", "WZ" + day.format(YMD) + i);
                row.put("dcFlag", i == 1 ? "C" : "D");
                row.put("amount", amount.toPlainString());
                row.put("balance", balance.toPlainString());
                row.put("oppAcctNo", "62" + day.format(YMD) + i);
                row.put("oppAcctName", i == 1 ? "温州客户" : "温州供应商");
                row.put("oppBankName", "温州银行");
                row.put("summary", i == 1 ? "货款" : "费用");
                all.add(row);
            }
        }
        int size = Math.max(1, biz.getIntValue("pageSize"));
        int page = Math.max(1, biz.getIntValue("pageNo"));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            list.add(all.get(i));
        }
        JSONObject out = new JSONObject();
        out.put("pageNo", page);
        out.put("totalPage", Math.max(1, (all.size() + size - 1) / size));
        out.put("list", list);
        return out(requestId, OK, "成功", out);
    }

    private String paySingle(String requestId, JSONObject biz) {
        String serial = biz.getString("serialNo");
        if (serial == null || payments.containsKey(serial)) {
            return out(requestId, DUPLICATE, "流水号重复", null);
        }
        // The payment is only stored, and nothing is ever debited. So balanceOf never changes, and
        // several payments from one account are each judged against the full made-up balance,
        // which a bank would not do.
        payments.put(serial, biz);
        JSONObject out = new JSONObject();
        out.put("serialNo", serial);
        out.put("status", "P");
        return out(requestId, OK, "受理成功", out);
    }

    /** S (success) unless the amount exceeds the payer's balance or the payee has no name (F). */
    private JSONObject state(JSONObject payment, String payAcctNo) {
        boolean fail = payment.getString("rcvAcctName") == null || payment.getString("rcvAcctName").isEmpty()
                || new BigDecimal(payment.getString("amount")).compareTo(balanceOf(payAcctNo)) > 0;
        JSONObject out = new JSONObject();
        out.put("serialNo", payment.getString("serialNo"));
        out.put("status", fail ? "F" : "S");
        out.put("message", fail ? "余额不足或户名为空" : "交易成功");
        return out;
    }

    private String querySingle(String requestId, JSONObject biz) {
        JSONObject payment = payments.get(String.valueOf(biz.getString("serialNo")));
        if (payment == null) {
            return out(requestId, NOT_FOUND, "查无此交易", null);
        }
        return out(requestId, OK, "成功", state(payment, payment.getString("payAcctNo")));
    }

    private String payBatch(String requestId, JSONObject biz) {
        String batchNo = biz.getString("batchNo");
        JSONArray details = biz.getJSONArray("details");
        if (batchNo == null || batches.containsKey(batchNo) || details == null || details.size() != biz.getIntValue("totalCount")) {
            return out(requestId, DUPLICATE, "批次号重复或笔数不符", null);
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < details.size(); i++) {
            // Outcomes are settled at submit time, so a later query returns exactly these states
            // and never shows a batch still in progress.
            kept.add(state(details.getJSONObject(i), biz.getString("payAcctNo")));
        }
        batches.put(batchNo, kept);
        JSONObject out = new JSONObject();
        out.put("batchNo", batchNo);
        out.put("status", "P");
        return out(requestId, OK, "受理成功", out);
    }

    private String queryBatch(String requestId, JSONObject biz) {
        JSONArray kept = batches.get(String.valueOf(biz.getString("batchNo")));
        if (kept == null) {
            return out(requestId, NOT_FOUND, "查无此批次", null);
        }
        JSONObject out = new JSONObject();
        out.put("batchNo", biz.getString("batchNo"));
        out.put("details", kept);
        return out(requestId, OK, "成功", out);
    }

    private String out(String requestId, String code, String msg, JSONObject biz) {
        String content = biz == null ? "" : Base64.getEncoder().encodeToString(
                SmCrypto.sm4CbcEncrypt(sm4Key, sm4Iv, biz.toJSONString().getBytes(StandardCharsets.UTF_8)));
        JSONObject out = new JSONObject(true);
        out.put("code", code);
        out.put("msg", msg);
        out.put("requestId", requestId == null ? "" : requestId);
        out.put("bizContent", content);
        String signed = code + msg + out.getString("requestId") + content;
        out.put("sign", Base64.getEncoder().encodeToString(SmCrypto.sign(GATEWAY_PRIVATE_KEY, signed.getBytes(StandardCharsets.UTF_8))));
        return out.toJSONString();
    }
}
