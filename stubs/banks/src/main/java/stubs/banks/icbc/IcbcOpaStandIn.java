// Stand-in for ICBC's open platform API gateway that the ICBC_OPA connector (040_opa) calls through
// the ICBC API client (stubs/sdk com.icbc.api). Not a bank's software.
package stubs.banks.icbc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipInputStream;

import stubs.banks.BankStandIn;

/**
 * POST /api/{service path}: form fields app_id, msg_id, format, charset, sign_type, timestamp,
 * biz_content, [ca], sign. The sign (SHA1withRSA for RSA, else SHA256withRSA, over
 * "path?sorted fields") is checked with the public key registered for the app id
 * ({@link #registerApp}); the answer {"response_biz_content":{...},"sign":"..."} is signed with
 * this gateway's key ({@link #gatewayPublicKey}). return_code: 0 ok; 400016 app key not known,
 * 400017 signature wrong, 500018 no such API, 10660001 message fields wrong, 10670002 packet id used
 * before, 10680002 no such instruction (queries). Record results: 7 done, 6 refused (instrRetCode
 * B1004 balance too low). Amounts in fen.
 */
public class IcbcOpaStandIn extends BankStandIn {

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final IcbcLedger ledger = new IcbcLedger();
    private KeyPair gatewayKey;
    private final Map<String, String> appKeys = new ConcurrentHashMap<>();
    private final AtomicLong serials = new AtomicLong(1);
    /** Accepted instructions by the id a later query names (serial number or packet id). */
    private final Map<String, JSONArray> instructions = new ConcurrentHashMap<>();
    private final Map<String, String> usedPacketIds = new ConcurrentHashMap<>();

    public IcbcOpaStandIn() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            // Each instance signs with a fresh random RSA pair unless load installs the configured
            // one, so answers verify only against gatewayPublicKey() of this same instance. The
            // bank's gateway signs with one fixed key that it gives to clients.
            gatewayKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<String> bankVersions() {
        return List.of("ICBC_OPA");
    }

    /**
     * The keys that the settings ship for this bank login (ebg_user_cert): the app's public_pk, registered
     * for the login's appId, and the gateway's pair (public_key, which the connector checks answers with,
     * and server_sk).
     */
    @Override
    public void load(JSONObject settings, JSONObject login) {
        byte[] app = userCert(settings, login, "public_pk");
        byte[] pub = userCert(settings, login, "public_key");
        byte[] key = userCert(settings, login, "server_sk");
        JSONArray properties = settings.getJSONArray("ebg_bank_property");
        for (int i = 0; app != null && properties != null && i < properties.size(); i++) {
            JSONObject row = properties.getJSONObject(i);
            if (login.getString("id").equals(row.getString("bankloginid")) && "appId".equals(row.getString("key"))) {
                registerApp(row.getString("value"), Base64.getEncoder().encodeToString(app));
            }
        }
        if (pub != null && key != null) {
            try {
                KeyFactory factory = KeyFactory.getInstance("RSA");
                gatewayKey = new KeyPair(factory.generatePublic(new X509EncodedKeySpec(pub)), factory.generatePrivate(new PKCS8EncodedKeySpec(key)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("gateway keys of bank login " + login.getString("id"), e);
            }
        }
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, this::handle);
    }

    /** The app's public key (Base64 X.509), as the bank registers it when the app is opened. */
    public IcbcOpaStandIn registerApp(String appId, String publicKeyBase64) {
        appKeys.put(appId, publicKeyBase64);
        return this;
    }

    /** The gateway's public key (Base64 X.509) the client checks answers with. */
    public String gatewayPublicKey() {
        return Base64.getEncoder().encodeToString(gatewayKey.getPublic().getEncoded());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = new TreeMap<>();
        String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.US_ASCII);
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                fields.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject content = new JSONObject(true);
        content.put("msg_id", fields.get("msg_id"));
        try {
            String refusal = check(path, fields);
            if (refusal != null) {
                String[] parts = refusal.split("\\|", 2);
                content.put("return_code", Integer.parseInt(parts[0]));
                content.put("return_msg", parts[1]);
            } else {
                JSONObject biz = JSON.parseObject(fields.get("biz_content"));
                // Like the gateway's web front, repeated slashes count as one (base URL ending in "/" + "/" + path).
                String merged = path.replaceAll("/{2,}", "/");
                String api = merged.startsWith("/api/") ? merged.substring(5) : merged;
                String error = route(api, biz == null ? new JSONObject() : biz, content);
                if (error != null) {
                    String[] parts = error.split("\\|", 2);
                    content.put("return_code", Integer.parseInt(parts[0]));
                    content.put("return_msg", parts[1]);
                } else {
                    content.put("return_code", 0);
                    content.put("return_msg", "success");
                }
            }
        } catch (RuntimeException e) {
            content.put("return_code", 10660001);
            content.put("return_msg", "报文字段有误: " + e.getMessage());
        }
        String text = content.toJSONString();
        String answer = "{\"response_biz_content\":" + text + ",\"sign\":\"" + sign(text) + "\"}";
        reply(exchange, answer, StandardCharsets.UTF_8);
    }

    private String check(String path, Map<String, String> fields) {
        String appId = fields.get("app_id");
        String key = appId == null ? null : appKeys.get(appId);
        if (key == null) {
            return "400016|app公钥未维护";
        }
        String sign = fields.remove("sign");
        StringBuilder sb = new StringBuilder(path).append('?');
        boolean first = true;
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
            first = false;
        }
        try {
            Signature signature = Signature.getInstance("RSA".equals(fields.get("sign_type")) ? "SHA1withRSA" : "SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key))));
            signature.update(sb.toString().getBytes(StandardCharsets.UTF_8));
            if (sign == null || !signature.verify(Base64.getDecoder().decode(sign))) {
                return "400017|签名验证失败";
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "400017|签名验证失败";
        }
        return null;
    }

    private String sign(String text) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(gatewayKey.getPrivate());
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String route(String api, JSONObject biz, JSONObject out) {
        switch (api) {
            case "mybank/enterprise/account/qaccbal/V1":
                return balance(biz, out);
            case "mybank/enterprise/account/meahisbalqry/V1":
                return hisBalance(biz, out);
            case "mybank/enterprise/account/qhisd/V1":
                return detail(biz, out);
            case "mybank/enterprise/account/balstmtqry/V1":
                return statement(biz, out);
            case "mybank/enterprise/account/balstmtconfirm/V1":
                return confirm(biz, out);
            case "mybank/enterprise/pay/payent/V2":
                return pay(biz, out, "uniBusiId", "payerAccount", "payeeAccount", "payeeCnname", true);
            case "mybank/enterprise/salary/financialoffice/mesfinstrsubmit/V1":
                return pay(unzip(biz), out, "erpSerialNo", "payerAccount", "payeeAccount", "payeeCnname", true);
            case "mybank/ospay/enterprise/globalcashmanagement/moegglobalpaysubmit/V1":
                return pay(biz, out, "erpSeqno", "payerAccountNo", "payeeAccountNo", "payeeAccountName", false);
            case "mybank/enterprise/pay/qpayent/V1":
                return query(biz.getString("qrySerialNo"), out, "uniBusiId");
            case "mybank/enterprise/salary/financialoffice/mesfinstrqry/V1":
                out.put("zipFlag", "0");
                return query(biz.getString("qrySerialNo"), out, "erpSerialNo");
            case "mybank/ospay/enterprise/globalcashmanagement/moegglobalpayqry/V1":
                return query(biz.getString("qryfSeqno"), out, "erpSeqno");
            case "investment/enterprise/financial/pshuadvsubmit/V1":
            case "investment/enterprise/financial/pshsubmit/V1":
                return financing(api, biz);
            case "investment/enterprise/financial/qpshuadvqry/V1":
            case "investment/enterprise/financial/qpshqry/V1":
                return financingQuery(api, biz, out);
            default:
                return "500018|访问的API不存在";
        }
    }

    private String balance(JSONObject biz, JSONObject out) {
        JSONArray rds = biz.getJSONArray("rd");
        if (rds == null || rds.isEmpty()) {
            return "10660001|报文字段有误：缺少rd";
        }
        JSONArray answer = new JSONArray();
        for (int i = 0; i < rds.size(); i++) {
            JSONObject q = rds.getJSONObject(i);
            String accNo = q.getString("accountNo");
            // Balances are computed by IcbcLedger from the account number, the daily credits and
            // the payments booked here, so any account number gets a balance and iRetCode 0. The
            // bank's service reports the balances of accounts that actually exist.
            long balance = ledger.balanceNow(accNo);
            JSONObject rd = new JSONObject(true);
            rd.put("iSeqno", q.getString("iSeqno"));
            rd.put("accountNo", accNo);
            rd.put("currency", q.getString("currency"));
            rd.put("balance", balance);
            rd.put("usableBalance", balance);
            rd.put("lastdayBalance", ledger.balanceEndOf(accNo, LocalDate.now().minusDays(1)));
            rd.put("iRetCode", 0);
            rd.put("iRetMsg", "");
            answer.add(rd);
        }
        out.put("totalNum", answer.size());
        out.put("rd", answer);
        return null;
    }

    private String hisBalance(JSONObject biz, JSONObject out) {
        String accNo = biz.getString("accountNo");
        LocalDate begin = LocalDate.parse(biz.getString("beginDate"), DAY);
        LocalDate end = LocalDate.parse(biz.getString("endDate"), DAY);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        JSONArray answer = new JSONArray();
        for (LocalDate d = begin; !d.isAfter(end) && !d.isAfter(yesterday); d = d.plusDays(1)) {
            JSONObject rd = new JSONObject(true);
            long balance = ledger.balanceEndOf(accNo, d);
            rd.put("date", d.toString());
            rd.put("amount", balance);
            rd.put("poolAmt", balance * 9 / 10);
            answer.add(rd);
        }
        out.put("accountNo", accNo);
        out.put("currency", biz.getString("currency"));
        out.put("rd", answer);
        return null;
    }

    /** Records one page of qhisd carries at most. */
    static final int DETAIL_PAGE = 10;

    private String detail(JSONObject biz, JSONObject out) {
        String accNo = biz.getString("accountNo");
        List<IcbcLedger.Entry> entries = ledger.entries(accNo, LocalDate.parse(biz.getString("beginDate"), DAY),
                LocalDate.parse(biz.getString("endDate"), DAY));
        String tag = biz.getString("nextTag");
        int from = tag == null || tag.isEmpty() ? 0 : Integer.parseInt(tag);
        int to = Math.min(entries.size(), from + DETAIL_PAGE);
        JSONArray answer = new JSONArray();
        for (IcbcLedger.Entry e : entries.subList(Math.min(from, entries.size()), to)) {
            JSONObject rd = new JSONObject(true);
            rd.put("drcrf", e.debit > 0 ? "1" : "2");
            rd.put("debitAmount", e.debit);
            rd.put("creditAmount", e.credit);
            rd.put("balance", e.balance);
            rd.put("recipAccountNo", e.oppAccNo);
            rd.put("recipAccountName", e.oppAccName);
            rd.put("recipBankName", "中国工商银行");
            rd.put("summary", e.summary);
            rd.put("postscript", e.postScript);
            rd.put("refNo", e.ref);
            rd.put("busiDate", e.time.format(DAY));
            rd.put("busiTime", e.time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            rd.put("onlySequence", e.serial);
            rd.put("currency", biz.getString("currency"));
            answer.add(rd);
        }
        out.put("accountNo", accNo);
        out.put("currency", biz.getString("currency"));
        out.put("nextTag", to < entries.size() ? String.valueOf(to) : "");
        out.put("rd", answer);
        return null;
    }

    private String statement(JSONObject biz, JSONObject out) {
        String accNo = biz.getString("accountNo");
        YearMonth begin = YearMonth.parse(biz.getString("beginMonth"), DateTimeFormatter.ofPattern("yyyyMM"));
        YearMonth end = YearMonth.parse(biz.getString("endMonth"), DateTimeFormatter.ofPattern("yyyyMM"));
        YearMonth last = YearMonth.now().minusMonths(1);
        JSONArray answer = new JSONArray();
        for (YearMonth m = begin; !m.isAfter(end) && !m.isAfter(last); m = m.plusMonths(1)) {
            JSONObject rd = new JSONObject(true);
            rd.put("accountNo", accNo);
            rd.put("currency", "001");
            rd.put("month", m.format(DateTimeFormatter.ofPattern("yyyyMM")));
            rd.put("balance", ledger.balanceEndOf(accNo, m.atEndOfMonth()));
            rd.put("statementNo", "BS" + m.format(DateTimeFormatter.ofPattern("yyyyMM")) + accNo);
            answer.add(rd);
        }
        out.put("accountNo", accNo);
        out.put("rd", answer);
        return null;
    }

    private String confirm(JSONObject biz, JSONObject out) {
        String accNo = biz.getString("accountNo");
        String month = biz.getString("month");
        if (!("BS" + month + accNo).equals(biz.getString("statementNo"))) {
            return "10680002|对账单" + biz.getString("statementNo") + "不存在";
        }
        out.put("statementNo", biz.getString("statementNo"));
        out.put("result", "1".equals(biz.getString("checkFlag")) ? "1" : "0");
        return null;
    }

    private String pay(JSONObject biz, JSONObject out, String idField, String payerField, String payeeField,
                       String payeeNameField, boolean serialNo) {
        String packetId = biz.getString("fSeqNo");
        JSONArray rds = biz.getJSONArray("rd");
        if (packetId == null || packetId.isEmpty() || rds == null || rds.isEmpty()) {
            return "10660001|报文字段有误：缺少fSeqNo或rd";
        }
        long total = 0;
        for (int i = 0; i < rds.size(); i++) {
            total += rds.getJSONObject(i).getLongValue("amount");
        }
        Long declared = biz.getLong(biz.containsKey("totalAmount") ? "totalAmount" : "totalAmt");
        if (declared != null && declared != total) {
            return "10660001|报文字段有误：总金额与明细不符";
        }
        if (usedPacketIds.putIfAbsent(packetId, packetId) != null) {
            return "10670002|指令包序列号" + packetId + "重复";
        }
        JSONArray records = new JSONArray();
        for (int i = 0; i < rds.size(); i++) {
            JSONObject rd = rds.getJSONObject(i);
            JSONObject rec = new JSONObject(true);
            String orderNo = "OPA" + String.format("%012d", serials.getAndIncrement());
            rec.put(idField, rd.getString(idField));
            rec.put("iSeqNo", rd.getString("iSeqNo"));
            rec.put("qryOrderNo", orderNo);
            rec.put("payerAccount", rd.getString(payerField));
            rec.put("payeeAccount", rd.getString(payeeField));
            rec.put("amount", rd.getLongValue("amount"));
            String ref = rd.getString("refNo");
            if (ledger.transfer(rd.getString(payerField), "", rd.getString(payeeField), rd.getString(payeeNameField),
                    rd.getLongValue("amount"), nvl(rd.getString("summary")), nvl(rd.getString("postscript")), nvl(ref), orderNo)) {
                rec.put("result", "7");
                rec.put("instrRetCode", "0");
                rec.put("instrRetMsg", "处理成功");
            } else {
                rec.put("result", "6");
                rec.put("instrRetCode", "B1004");
                rec.put("instrRetMsg", "账户余额不足或金额错误");
            }
            records.add(rec);
        }
        String serial = serialNo ? "SN" + String.format("%014d", serials.getAndIncrement()) : packetId;
        instructions.put(serial, records);
        out.put("serialNo", serial);
        out.put("result", "0");
        return null;
    }

    private String query(String id, JSONObject out, String idField) {
        JSONArray records = id == null ? null : instructions.get(id);
        if (records == null) {
            return "10680002|查询的指令" + id + "不存在";
        }
        JSONArray answer = new JSONArray();
        for (int i = 0; i < records.size(); i++) {
            JSONObject rec = records.getJSONObject(i);
            JSONObject rd = new JSONObject(true);
            rd.put(idField, rec.getString(idField));
            rd.putAll(rec);
            rd.put("iRetCode", rec.getString("instrRetCode"));
            rd.put("iRetMsg", rec.getString("instrRetMsg"));
            answer.add(rd);
        }
        out.put("rd", answer);
        return null;
    }

    private String financing(String api, JSONObject biz) {
        String packetId = biz.getString("fSeqNo");
        JSONArray rds = biz.getJSONArray("rd");
        if (packetId == null || rds == null || rds.isEmpty()) {
            return "10660001|报文字段有误：缺少fSeqNo或rd";
        }
        if (usedPacketIds.putIfAbsent(packetId, packetId) != null) {
            return "10670002|指令包序列号" + packetId + "重复";
        }
        JSONObject rd = rds.getJSONObject(0);
        JSONObject rec = new JSONObject(true);
        rec.put("iSequenceNo", rd.getString("iSeqNo"));
        rec.put("productCode", rd.getString("productCode"));
        boolean buy = api.endsWith("pshsubmit/V1");
        boolean done;
        if (buy) {
            long amount = rd.getLongValue("purchaseAmount");
            rec.put("purchaseAmount", amount);
            done = ledger.transfer(biz.getString("accountNo"), biz.getString("accountName"), "", "", amount,
                    "理财购买", rd.getString("productCode"), "", packetId);
        } else {
            rec.put("terminationQuota", rd.getString("terminationQuota"));
            done = rd.getString("terminationQuota") != null && !rd.getString("terminationQuota").isEmpty();
        }
        rec.put("result", done ? "7" : "6");
        rec.put("iReturnCode", done ? "0" : "B1004");
        rec.put("iReturnMsg", done ? "处理成功" : (buy ? "账户余额不足" : "赎回份额错误"));
        JSONArray records = new JSONArray();
        records.add(rec);
        instructions.put((buy ? "BUY:" : "REDEEM:") + packetId, records);
        return null;
    }

    private String financingQuery(String api, JSONObject biz, JSONObject out) {
        String id = (api.endsWith("qpshqry/V1") ? "BUY:" : "REDEEM:") + biz.getString("qryFSeqNo");
        JSONArray records = instructions.get(id);
        if (records == null) {
            return "10680002|查询的指令" + biz.getString("qryFSeqNo") + "不存在";
        }
        out.put("rd", records);
        return null;
    }

    /** A salary packet may carry its records zipped (zipFlag 1): the rd array as JSON in one entry. */
    private static JSONObject unzip(JSONObject biz) {
        if (!"1".equals(biz.getString("zipFlag"))) {
            return biz;
        }
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(biz.getString("zip"))))) {
            if (zis.getNextEntry() == null) {
                throw new IllegalArgumentException("empty zip");
            }
            biz.put("rd", JSON.parseArray(new String(zis.readAllBytes())));
            return biz;
        } catch (IOException e) {
            throw new IllegalArgumentException("zip: " + e.getMessage(), e);
        }
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }

}
