// Stand-in for the CMBC (民生银行) open platform gateway that 025_opa talks to: HTTP POST of the
// platform's JSON (signed common fields, sealed busi_param), answered with a sealed and signed
// response_busi. It uses the same EC P-256 scheme as the stubs-sdk replacement of the SDK's
// SignVerifyTenantUtil; its keys are test keys made for this project. Not the bank's software.
package stubs.banks.cmbc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.banks.BankStandIn;

public class CmbcOpenApiStandIn extends BankStandIn {

    /** The bank's EC key pair (PKCS#8 / X.509, Base64): the gateway holds the public key. */
    public static final String CMBC_PRIVATE_KEY = "MIGHAgEAMRPMJrgTOY78ZpYAHAvCFR30DnEQBW1ayuWGLFLq+mK3S2zIScaisBmIA0BodoibgGgqVZ3GpVmlzVA509+jVXFOUMGtDKeOKhRaUA8cccW7PGZsuL35UzF24gl76pwYR23bXQoPLa5SQdJUxLkQ8cxDumZBQjueHb8Rxyj3mx3ef5so";
    public static final String CMBC_PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEKiyMUAYA7SiNM73WeiWScKlPeEoCddZa+tsMSiOuI1F5hAqfTy7iSrWbEdJ3z56DVx8psSm+wGpG/Xmubb/MLA==";
    /** The customer's PKCS#12 key store (Base64, password below) and its public key. */
    public static final String CUSTOMER_KEY_STORE = "MIID/AIBAzCCA6YGCSqGSIb3DQEHAaCCA5cEggOTMIIDjzCCASYGCSqGSIb3DQEHAaCCARcEggETMIIBDzCCAQsGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQzbpWz16hSSBeK1TEW6BzEORjHmQICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEECrOh3MY8Z6Sc6EzZ8cpDycEUNLVVL/dGFzCQPRYO1I/6vdGIwsfsB2syGh5/HeLcsrYZw7fu8tyDBDDon+ZJVfzfF/s9DGw9IVrc6MC3ymnlPRjgXN8DiU5akKLccHamG0vMTwwFwYJKoZIhvcNAQkUMQoeCABjAHUAcwB0MCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTc0NzY3NDkxMjUwggJhBgkqhkiG9w0BBwagggJSMIICTgIBADCCAkcGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUqjCBzz+u+/ZnPw/Scl97vTaHOFMCAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBAQek43G8FBCgebKMrDPC54gIIB0BPQLSf3dFJA1YcB15TJe9suCM00ZROH7jgyQQgQEIMvVE6y4U8kX12bLVNGXKvfrXNAz7UApuqm2ms7LKgIQ7a6jrDKVcdyswDBSYlACt43Fr9tRkrcVcPrZhUXrxtgGu3vuD1ZnzX/hNjsS6Ew981xXAbS7szziCrXwUE9QndicvC4As2iOS+egfdWTAvQnCgwyB7xpXzLNTs8oMKiGe/wWcQf0GXlk1zgfmkJhP6q/vgQ/EQuQPFNhVETEQVGKQU/cSLggVjdg77X5KRHJbyorBD8ajibXua0gAyeDEbHx6v40O3JlHIKlPUzB9K5Iq4wE2OY+YD+RGhgTBDmbAWOXpJKMFlOZcaWsYERyiwbTlREAzwvOQuytYFms5EIM9dD8lXth1y41EU6Llr7oIDSM/Bvw3nZuXiS3D+gaaDn0c7G2p/C9c9BbnYhXevGXzvBvR57rK4qO4/NqK3IQE6whILd9hOYHmoTDSz0MsIJXOr/td7Y86yzHaXOJX1kNA7aLsLQ32Jzo/LSn+LQ1G+AJdQLJC1a5znPAM6DvmDGwndvkr5qNB7e2bnZnC3rBjrMvda+P4PgOgpz0q8F6rh+t6SWr160ffzWBd2nJ6g0ME0wMTANBglghkgBZQMEAgEFAAQg/2NxMS7XYRsFxVBwx3agebCGkz+eE9MkBaX1qNKzI+MEFFpWCGipoR3GDLLXY4GMDd4NVYWtAgInEA==";
    public static final String CUSTOMER_KEY_STORE_PASSWORD = "custpass";
    public static final String CUSTOMER_PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE3TBv89hG/2PRJn1/+Xsu2B7qe0uvOG5ozm3DwOdfPPdyr8/x56MLkILelmCNp3ez3XDJoWr6CuY88CfonPXYkA==";

    public static final String OK = "0000";
    public static final String BAD_SIGN = "E0001";
    public static final String BAD_PARAM = "E0002";
    public static final String NOT_AUTHORIZED = "E0401";
    public static final String NOT_FOUND = "E1001";

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * Authorization applications by req_seq: account, open id and status, decided on acceptance: 1
     * (authorized) when the enterprise names its customer number, else 2 (awaiting its authorization).
     */
    private final Map<String, String[]> applications = new ConcurrentHashMap<>();

    @Override
    public List<String> bankVersions() {
        return List.of("CMBC_OPA");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            String answer = answer(body(exchange, StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            reply(exchange, answer, StandardCharsets.UTF_8);
        });
    }

    String answer(String request) {
        JSONObject in;
        String busiText;
        try {
            in = JSON.parseObject(request);
            busiText = open(in.getString("busi_param"));
            String signed = busiText + "|" + in.getString("request_id") + "|" + in.getString("app_id") + "|" + in.getString("method")
                    + "|" + in.getString("version") + "|" + in.getString("encrypt_type") + "|" + in.getString("format") + "|"
                    + nz(in.getString("auth_token")) + "|" + nz(in.getString("cust_id")) + "|" + nz(in.getString("cust_sign")) + "|"
                    + nz(in.getString("notify_url")) + "|" + in.getString("timestamp");
            if (!verify(signed, in.getString("sign"))) {
                return failure(BAD_SIGN, "验签失败");
            }
        } catch (Exception e) {
            return failure(BAD_SIGN, "报文解密失败");
        }
        JSONObject busi = JSON.parseObject(busiText);
        String method = in.getString("method");
        switch (method == null ? "" : method) {
            case "account.auth.apply":
                return apply(busi);
            case "account.auth.status":
                return status(busi);
            case "account.transinfo.balance_query":
                return balance(busi);
            case "account.transinfo.detail_query":
                return detail(busi);
            default:
                return failure(BAD_PARAM, "不支持的接口:" + method);
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public static String openId(String accNo) {
        return "OID" + Integer.toHexString(accNo.hashCode() & 0x7fffffff);
    }

    private String apply(JSONObject busi) {
        String acct = busi.getString("acct_no");
        String seq = busi.getString("req_seq");
        if (acct == null || acct.isEmpty() || seq == null || seq.isEmpty()) {
            return failure(BAD_PARAM, "账号或请求序列号为空");
        }
        String cif = busi.getString("ent_cifno");
        String status = cif == null || cif.trim().isEmpty() ? "2" : "1";
        applications.put(seq, new String[] {acct, "1".equals(status) ? openId(acct) : "", status});
        JSONObject out = new JSONObject(true);
        out.put("req_seq", seq);
        out.put("status", status);
        return success(out);
    }

    private String status(JSONObject busi) {
        String[] app = applications.get(String.valueOf(busi.getString("src_req_seq")));
        if (app == null) {
            return failure(NOT_FOUND, "原授权申请不存在");
        }
        JSONObject out = new JSONObject(true);
        out.put("acct_no", app[0]);
        out.put("open_id", app[1]);
        out.put("status", app[2]);
        return success(out);
    }

    /**
     * The opening balance here is also invented rather than reported by the bank. It is 800000
     * plus the last five digits of the account number, so 6226123456 gives 823456.00.
     */
    static BigDecimal opening(String accNo) {
        long n = 0;
        for (char c : accNo.toCharArray()) {
            n = Character.isDigit(c) ? (n * 10 + c - '0') % 100000 : n;
        }
        return new BigDecimal(800000 + n).setScale(2);
    }

    private String balance(JSONObject busi) {
        String acct = busi.getString("acct_no");
        if (acct == null || !openId(acct).equals(busi.getString("open_id"))) {
            return failure(NOT_AUTHORIZED, "账户未授权");
        }
        LocalDate day;
        try {
            day = LocalDate.parse(busi.getString("date_from"), YMD);
        } catch (RuntimeException e) {
            return failure(BAD_PARAM, "日期格式错误");
        }
        // The balance is made up rather than read from the account. It is the opening balance plus
        // the day-of-year of date_from, so 1 February adds 32. The available balance is set
        // 1000.00 below it, while a real gateway would report the account's actual figures.
        BigDecimal bal = opening(acct).add(new BigDecimal(day.getDayOfYear()));
        JSONObject out = new JSONObject(true);
        out.put("acct_no", acct);
        out.put("balance", bal.toPlainString());
        out.put("avl_bal", bal.subtract(new BigDecimal("1000.00")).toPlainString());
        return success(out);
    }

    /** Two entries a day; start_index and end_index are 1-based positions. */
    private String detail(JSONObject busi) {
        String acct = busi.getString("acct_no");
        if (acct == null || !openId(acct).equals(busi.getString("open_id"))) {
            return failure(NOT_AUTHORIZED, "账户未授权");
        }
        LocalDate from;
        LocalDate to;
        int start;
        int end;
        try {
            from = LocalDate.parse(busi.getString("date_from"), YMD);
            to = LocalDate.parse(busi.getString("date_to"), YMD);
            start = Integer.parseInt(busi.getString("start_index"));
            end = Integer.parseInt(busi.getString("end_index"));
        } catch (RuntimeException e) {
            return failure(BAD_PARAM, "查询条件错误");
        }
        if (to.isBefore(from) || start < 1 || end < start) {
            return failure(BAD_PARAM, "查询条件错误");
        }
        JSONArray list = new JSONArray();
        BigDecimal balance = opening(acct);
        int n = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            for (int k = 1; k <= 2; k++) {
                n++;
                // Each day's two entries are invented, not taken from account history. The amount
                // is the day of the month times 10 plus k times 100. On the 5th that gives a
                // 150.00 debit and then a 250.00 credit.
                BigDecimal amount = new BigDecimal(d.getDayOfMonth() * 10 + k * 100).setScale(2);
                balance = k == 2 ? balance.add(amount) : balance.subtract(amount);
                if (n >= start && n < end) {
                    JSONObject row = new JSONObject(true);
                    row.put("trans_seq_no", d.format(YMD) + String.format("%06d", n));
                    row.put("acct_no", acct);
                    row.put("acct_name", "民生测试公司");
                    row.put("currency", "CNY");
                    row.put("cp_acct_no", "6226" + d.format(YMD) + k);
                    row.put("cp_acct_name", k == 2 ? "来款单位" : "收款单位");
                    row.put("cp_bank_name", "中国民生银行");
                    row.put("dc_flag", String.valueOf(k));
                    row.put("amount", amount.toPlainString());
                    row.put("balance", balance.toPlainString());
                    row.put("explain", k == 2 ? "货款" : "付款");
                    row.put("enter_acct_date", d.toString());
                    row.put("timestamp", k == 2 ? "101500" : "143000");
                    row.put("rec_seq", "R" + d.format(YMD) + n);
                    list.add(row);
                }
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("total_num", String.valueOf(n));
        out.put("item_num", String.valueOf(list.size()));
        out.put("result_list", list);
        return success(out);
    }

    private static String failure(String code, String msg) {
        JSONObject out = new JSONObject(true);
        out.put("return_code", code);
        out.put("return_msg", msg);
        return out.toJSONString();
    }

    private static String success(JSONObject busi) {
        try {
            String text = JSON.toJSONString(busi, SerializerFeature.WriteMapNullValue);
            JSONObject out = new JSONObject(true);
            out.put("return_code", OK);
            out.put("return_msg", "交易成功");
            out.put("response_busi", seal(text));
            out.put("sign", sign(text));
            return out.toJSONString();
        } catch (GeneralSecurityException e) {
            return failure(BAD_SIGN, "签名失败");
        }
    }

    // ---- EC P-256 crypto, as the SDK replacement does it ----

    private static PrivateKey bankKey() throws GeneralSecurityException {
        return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(CMBC_PRIVATE_KEY)));
    }

    private static PublicKey customerKey() throws GeneralSecurityException {
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(CUSTOMER_PUBLIC_KEY)));
    }

    private static String sign(String text) throws GeneralSecurityException {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(bankKey());
        s.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    private static boolean verify(String text, String sign) throws GeneralSecurityException {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initVerify(customerKey());
        s.update(text.getBytes(StandardCharsets.UTF_8));
        return sign != null && s.verify(Base64.getDecoder().decode(sign));
    }

    private static Key aes(PrivateKey own, PublicKey other) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own);
        agreement.doPhase(other, true);
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), "AES");
    }

    private static String seal(String text) throws GeneralSecurityException {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair eph = g.generateKeyPair();
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, aes(eph.getPrivate(), customerKey()), new GCMParameterSpec(128, iv));
        byte[] ct = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] k = eph.getPublic().getEncoded();
        ByteBuffer b = ByteBuffer.allocate(2 + k.length + 12 + ct.length);
        b.putShort((short) k.length).put(k).put(iv).put(ct);
        return Base64.getEncoder().encodeToString(b.array());
    }

    private static String open(String sealed) throws GeneralSecurityException {
        ByteBuffer b = ByteBuffer.wrap(Base64.getDecoder().decode(sealed.trim()));
        byte[] k = new byte[b.getShort()];
        b.get(k);
        byte[] iv = new byte[12];
        b.get(iv);
        byte[] ct = new byte[b.remaining()];
        b.get(ct);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, aes(bankKey(), KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(k))), new GCMParameterSpec(128, iv));
        return new String(c.doFinal(ct), StandardCharsets.UTF_8);
    }
}
