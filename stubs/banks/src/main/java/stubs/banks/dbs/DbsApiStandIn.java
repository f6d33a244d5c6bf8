// Stand-in for the DBS (星展银行) enterprise API that 027_dc (DBS_DC) and 028_hkn (DBS_HKN) talk to:
// HTTP POST of OpenPGP messages (signed by the customer, encrypted to the bank) carrying the API's JSON,
// answered the same way, plus the push-status proxy (XML) on the same port. Not the bank's software:
// a plain replacement answering from the request's values. Its PGP keys are test keys made for this project.
package stubs.banks.dbs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.bc.BcPGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.bc.BcPGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

import stubs.banks.BankStandIn;

public class DbsApiStandIn extends BankStandIn {

    /** The bank's key pair (the gateway holds the public key) and the password of its secret key. */
    public static final String DBS_SECRET_KEY = "-----BEGIN PGP PRIVATE KEY BLOCK-----\nVersion: BCPG v@RELEASE_NAME@\n\nlQIGBGsjUQUBBACpdg8Et37xq1Mitd6vSWWi8Xf3O3q4AYf9EDyAwThnjZwLHAS9\nU7gepHv8+JZSUx5NPgNLFThDTb4SXHiqCC7xo6+nofQGU1uWi0ECbbr2pvuJ+fQw\nkiY5orA/Q3JVfNcFtw/wWgsj6pFfWJQibqQkOiY0a9d2fJojL2Ys/aS5nQARAQAB\n/gcDAueMENXEDTkFYG6sL9z2q3dYztjAsFHrP6NE5ub6rw8WUqLnI52Bd0xPfOpE\nenthEo+6kHCNmrfm+zv+6QgGl9cXzTHjYa+DO2l5l0PoZFva5AgQ5y9vvavmNKjt\n0clcmE5J60VmjH6lBZlnEf7oyOjkERZ7RtgIK1bzUARTCittpGyKO0mKn5OSXdm3\nxMXXZn3nbKxUS+bvK4cSAlphDD1WhHvCzkI9fVdQqGXl6+dK0d2YnJYctnzO3qZs\nn+664NwWZdXigctMwm1LWo/8xLUVzB5Oj3RxNZoqDHdT9DdEJ2YVR0q/DDAIc7Vi\nUh3AblDMSwCwvxdH+La53c9IdXgbNSqumM2vkZf3NsqPkwGlIbwXI/wi91H4/5nh\nKlRo6NqIaI/7VFKodPdZzPfaw9mhA4YzvBxcuXjRmrJ404jynoLSovf+toquFxhB\nha6+VBIY/etFPOSwAuw21S4o99YarYuqMiLpbvm2KWct1aKUU1xOc4y0G0RCUyB0\nZXN0IDxkYnNAdGVzdC5pbnZhbGlkPoicBBABCAAGBQJrI1EFAAoJELaXyaFCR68B\nHPAEAIRgy2v95V9UJCchTHWd7F1y3/AmsZ7esIt6eSfjigKs+B8YXHSg/aCNvMiW\nRzRtIEI7cd0JQCVa4KWs21oBiI21Edee7muOg+CaxT0bwkfZrh3LIlVYi1K9iIkv\nbwQetEYLWmZt83dYNKULVv0h/D3+aDOeGPW/CboCTst+c7ok\n=tFCE\n-----END PGP PRIVATE KEY BLOCK-----\n";
    public static final String DBS_PUBLIC_KEY = "-----BEGIN PGP PUBLIC KEY BLOCK-----\nVersion: BCPG v@RELEASE_NAME@\n\nmI0EayNRBQEEAKl2DwS3fvGrUyK13q9JZaLxd/c7ergBh/0QPIDBOGeNnAscBL1T\nuB6ke/z4llJTHk0+A0sVOENNvhJceKoILvGjr6eh9AZTW5aLQQJtuvam+4n59DCS\nJjmisD9DclV81wW3D/BaCyPqkV9YlCJupCQ6JjRr13Z8miMvZiz9pLmdABEBAAG0\nG0RCUyB0ZXN0IDxkYnNAdGVzdC5pbnZhbGlkPoicBBABCAAGBQJrI1EFAAoJELaX\nyaFCR68BHPAEAIRgy2v95V9UJCchTHWd7F1y3/AmsZ7esIt6eSfjigKs+B8YXHSg\n/aCNvMiWRzRtIEI7cd0JQCVa4KWs21oBiI21Edee7muOg+CaxT0bwkfZrh3LIlVY\ni1K9iIkvbwQetEYLWmZt83dYNKULVv0h/D3+aDOeGPW/CboCTst+c7ok\n=P3u1\n-----END PGP PUBLIC KEY BLOCK-----\n";
    public static final String DBS_KEY_PASSWORD = "dbspass";
    /** The customer's key pair (the gateway holds the secret key and its password). */
    public static final String CUSTOMER_SECRET_KEY = "-----BEGIN PGP PRIVATE KEY BLOCK-----\nVersion: BCPG v@RELEASE_NAME@\n\nlQIGBGsjUQcBBACp0fMg9jN/hAr7DXiTHW5inP3DOMAzYDGb5y0PKbePKYfQokYa\nerCeP54mK+tTXBT07Da4flZVQDE+3hP11LcAptuQ6RJBCjJ5G9dCTo96zuMH4lFA\nJKpnza5AA+63splgRiX9QcLC0Fz7qI05tFP4Fl+OecyE/Lo6Gtlh3vj1kQARAQAB\n/gcDAkcneIBbm/58YGoy0PvI5M+yp+zxzgn7C3RycgTBzQiKTpET2bEa4f5cQ1JP\nWnKgNh7indyqJppW3C3hoM26yRbqXTMYiTNlS6048UFKocYtyhsUUv+xYyrvPj0f\nr3bULpSp5q6kzFwDe+Jaq8yxxHRbZimNhwZ6EB9C8tVj1NaiMxhFMCvPKsGQqm3Z\nc/BsdnR6F05YHm3Tff94GOPHVSSqR7enXG3RwIPbm61w3Cdb+beZn18wne6FHNXu\nKZYwwjsuSueNXojjBXQDR1UET7zJvzfPqUfiSIcdx2E96uoZlcln39QFA5WTBylS\nGcYHJEXpk21AGwRHfSzus32q4Yv+FOUyhHrSpcA1I9uLfO4mfvEiuTMzfcolH0b3\nW5aNdbpAYGetU+8ER5mTgBQHNzrTVDkBcOpdsfz6eqXAu4FGI066H6iUmrV2cNnE\nDUVrr1dTlCNdRovLkKidZnM/5xKgOITCfMHCsVPY/rOVVlHE3TfG+9m0IUN1c3Rv\nbWVyIHRlc3QgPGN1c3RAdGVzdC5pbnZhbGlkPoicBBABCAAGBQJrI1EHAAoJECsH\n69UXCPOlyu4D/jDrTrJhLXNXl1+/0KpmJDod1BthtPs59fS1akez+0zq0Yzarrgg\n3r+368KLkbmmIENTQEZSwW9HOA09JfSDSsAS2d2zDKWzHnsm719D/Gu3aAWdSfSw\nyHlpilVkan97Dud/NUzAYbRnCEf3PCZf9OIZYqcXAYQ9DhNFOQ+a9SR/\n=67ii\n-----END PGP PRIVATE KEY BLOCK-----\n";
    public static final String CUSTOMER_PUBLIC_KEY = "-----BEGIN PGP PUBLIC KEY BLOCK-----\nVersion: BCPG v@RELEASE_NAME@\n\nmI0EayNRBwEEAKnR8yD2M3+ECvsNeJMdbmKc/cM4wDNgMZvnLQ8pt48ph9CiRhp6\nsJ4/niYr61NcFPTsNrh+VlVAMT7eE/XUtwCm25DpEkEKMnkb10JOj3rO4wfiUUAk\nqmfNrkAD7reymWBGJf1BwsLQXPuojTm0U/gWX455zIT8ujoa2WHe+PWRABEBAAG0\nIUN1c3RvbWVyIHRlc3QgPGN1c3RAdGVzdC5pbnZhbGlkPoicBBABCAAGBQJrI1EH\nAAoJECsH69UXCPOlyu4D/jDrTrJhLXNXl1+/0KpmJDod1BthtPs59fS1akez+0zq\n0Yzarrgg3r+368KLkbmmIENTQEZSwW9HOA09JfSDSsAS2d2zDKWzHnsm719D/Gu3\naAWdSfSwyHlpilVkan97Dud/NUzAYbRnCEf3PCZf9OIZYqcXAYQ9DhNFOQ+a9SR/\n=duXH\n-----END PGP PUBLIC KEY BLOCK-----\n";
    public static final String CUSTOMER_KEY_PASSWORD = "custpass";

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Accepted payments by customerReference. */
    private final Map<String, JSONObject> payments = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis() % 1000000L);

    @Override
    public List<String> bankVersions() {
        return List.of("DBS_DC", "DBS_HKN");
    }

    @Override
    protected int serve(int port) throws IOException {
        return http(port, exchange -> {
            String text = body(exchange, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("text/xml")) {
                reply(exchange, ack(text), StandardCharsets.UTF_8);
                return;
            }
            String plain;
            try {
                plain = decrypt(text);
            } catch (Exception e) {
                byte[] bytes = ("{\"error\":{\"status\":\"401\",\"description\":\"PGP decryption or signature failed\"}}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(401, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
                return;
            }
            try {
                reply(exchange, encrypt(answer(JSON.parseObject(plain)).toJSONString()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
    }

    JSONObject answer(JSONObject request) {
        JSONObject txnInfo = request.getJSONObject("txnInfo");
        if (request.getJSONObject("txnInfoDetails") != null) {
            return pay(request.getJSONObject("txnInfoDetails").getJSONArray("txnInfo").getJSONObject(0), "txnResponses");
        }
        if (txnInfo == null) {
            return error("400", "txnInfo missing");
        }
        String type = txnInfo.getString("txnType");
        if ("BLE".equals(type)) {
            return balance(request.getJSONObject("accountBalInfo"));
        }
        if ("TSE".equals(type)) {
            return enquiry(request.getJSONObject("txnEnquiry"));
        }
        if ("GPP".equals(type)) {
            JSONObject old = payments.get(String.valueOf(txnInfo.getString("customerReference")));
            if (old != null) {
                JSONObject r = new JSONObject(true);
                r.put("customerReference", old.getString("customerReference"));
                r.put("txnStatus", "RJCT");
                r.put("txnRejectCode", "I103");
                r.put("txnStatusDescription", "Duplicate customer reference, original transaction "
                        + ("ACSP".equals(old.getString("status")) ? "ACTC" : "RJCT"));
                JSONObject out = new JSONObject(true);
                out.put("txnResponse", r);
                return out;
            }
            return pay(txnInfo, "txnResponse");
        }
        if ("CAMT052JSON".equals(txnInfo.getString("messageType"))) {
            return statement(txnInfo.getString("accountNo"), txnInfo.getString("accountCcy"), LocalDate.now(), false);
        }
        if ("CAMT053JSON".equals(txnInfo.getString("messageType"))) {
            LocalDate day;
            try {
                day = LocalDate.parse(txnInfo.getString("bizDate"), YMD);
            } catch (RuntimeException e) {
                return error("400", "bizDate invalid");
            }
            return statement(txnInfo.getString("accountNo"), txnInfo.getString("accountCcy"), day, true);
        }
        return error("400", "unsupported request");
    }

    private static JSONObject error(String status, String description) {
        JSONObject e = new JSONObject(true);
        e.put("status", status);
        e.put("description", description);
        JSONObject out = new JSONObject(true);
        out.put("error", e);
        return out;
    }

    static BigDecimal opening(String accNo) {
        long n = 0;
        for (char c : accNo.toCharArray()) {
            n = Character.isDigit(c) ? (n * 10 + c - '0') % 100000 : n;
        }
        return new BigDecimal(700000 + n).setScale(2);
    }

    private BigDecimal paid(String accNo, LocalDate upTo) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject p : payments.values()) {
            if (accNo.equals(p.getString("payer")) && "ACSP".equals(p.getString("status")) && !LocalDate.parse(p.getString("day")).isAfter(upTo)) {
                sum = sum.add(p.getBigDecimal("amount"));
            }
        }
        return sum;
    }

    private JSONObject balance(JSONObject info) {
        if (info == null || info.getString("accountNo") == null) {
            return error("400", "accountNo missing");
        }
        String accNo = info.getString("accountNo");
        BigDecimal bal = opening(accNo).subtract(paid(accNo, LocalDate.now()));
        JSONObject r = new JSONObject(true);
        r.put("accountNo", accNo);
        r.put("accountCcy", info.getString("accountCcy"));
        r.put("enqStatus", "ACSP");
        r.put("clsLedgerBal", bal.toPlainString());
        r.put("clsAvailableBal", bal.toPlainString());
        JSONObject out = new JSONObject(true);
        out.put("accountBalResponse", r);
        return out;
    }

    /** One credit a day and the settled payments out of the account on that day. */
    private JSONObject statement(String accNo, String ccy, LocalDate day, boolean eod) {
        JSONObject enq = new JSONObject(true);
        if (accNo == null || accNo.isEmpty()) {
            enq.put("enqStatus", "RJCT");
            enq.put("enqStatusDescription", "Invalid account");
        } else {
            JSONArray ntry = new JSONArray();
            String d = day.toString();
            ntry.add(entry("CRDT", new BigDecimal(day.getDayOfMonth() * 100 + 5).setScale(2), ccy, d, "N" + day.format(YMD) + "0001", "INWARD TRANSFER", "ACME TRADING PTE LTD", "0010" + day.format(YMD)));
            for (JSONObject p : payments.values()) {
                if (accNo.equals(p.getString("payer")) && "ACSP".equals(p.getString("status")) && d.equals(p.getString("day"))) {
                    ntry.add(entry("DBIT", p.getBigDecimal("amount"), ccy, d, p.getString("txnRefId"), p.getString("customerReference"), p.getString("payeeName"), p.getString("payee")));
                }
            }
            JSONObject report = new JSONObject(true);
            report.put("ntry", ntry);
            JSONArray reports = new JSONArray();
            reports.add(report);
            JSONObject body = new JSONObject(true);
            body.put(eod ? "stmt" : "rpt", reports);
            JSONObject statement = new JSONObject(true);
            statement.put(eod ? "bkToCstmrStmt" : "bkToCstmrAcctRpt", body);
            JSONArray statements = new JSONArray();
            statements.add(statement);
            enq.put("enqStatus", "ACSP");
            enq.put("statements", statements);
        }
        JSONObject out = new JSONObject(true);
        out.put("txnEnqResponse", enq);
        return out;
    }

    private static JSONObject entry(String ind, BigDecimal amount, String ccy, String day, String ref, String info, String partyName, String partyAcc) {
        JSONObject ntry = new JSONObject(true);
        ntry.put("ntryRef", ref);
        JSONObject amt = new JSONObject(true);
        amt.put("ccy", ccy);
        amt.put("value", amount.toPlainString());
        ntry.put("amt", amt);
        ntry.put("cdtDbtInd", ind);
        ntry.put("bookgDt", JSON.parseObject("{\"dtTm\":\"" + day + "T10:15:30+08:00\"}"));
        ntry.put("valDt", JSON.parseObject("{\"dt\":\"" + day + "\"}"));
        ntry.put("addtlNtryInf", info);
        JSONObject parties = new JSONObject(true);
        if ("DBIT".equals(ind)) {
            parties.put("cdtr", JSON.parseObject("{\"nm\":" + JSON.toJSONString(partyName) + "}"));
            parties.put("cdtrAcct", JSON.parseObject("{\"id\":{\"othr\":{\"id\":" + JSON.toJSONString(partyAcc) + "}}}"));
        } else {
            parties.put("dbtr", JSON.parseObject("{\"nm\":" + JSON.toJSONString(partyName) + ",\"id\":{\"orgId\":{\"othr\":{\"id\":" + JSON.toJSONString(partyAcc) + "}}}}"));
        }
        JSONObject tx = new JSONObject(true);
        tx.put("rltdPties", parties);
        JSONArray txDtls = new JSONArray();
        txDtls.add(tx);
        JSONObject dtls = new JSONObject(true);
        dtls.put("txDtls", txDtls);
        JSONArray ntryDtls = new JSONArray();
        ntryDtls.add(dtls);
        ntry.put("ntryDtls", ntryDtls);
        return ntry;
    }

    /** Takes a payment: refused (RJCT) without a payee account or name or with a bad amount. */
    private JSONObject pay(JSONObject txn, String key) {
        String ref = txn.getString("customerReference");
        JSONObject r = new JSONObject(true);
        r.put("customerReference", ref);
        JSONObject payee = txn.getJSONObject("receivingParty");
        JSONObject payer = txn.getJSONObject("senderParty");
        BigDecimal amount;
        try {
            amount = new BigDecimal(txn.getString("txnAmount"));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (ref == null || ref.isEmpty() || payments.containsKey(ref)) {
            r.put("txnStatus", "RJCT");
            r.put("txnRejectCode", "I103");
            r.put("txnStatusDescription", "Duplicate or missing customer reference");
        } else if (payee == null || payer == null || payee.getString("accountNo") == null || payee.getString("name") == null || amount.signum() <= 0) {
            r.put("txnStatus", "RJCT");
            r.put("txnRejectCode", "I007");
            r.put("txnStatusDescription", "Invalid beneficiary or amount");
        } else {
            String refId = "DBS" + serial.incrementAndGet();
            JSONObject p = new JSONObject(true);
            p.put("customerReference", ref);
            p.put("txnRefId", refId);
            p.put("payer", payer.getString("accountNo"));
            p.put("payee", payee.getString("accountNo"));
            p.put("payeeName", payee.getString("name"));
            p.put("amount", amount);
            p.put("day", LocalDate.now().toString());
            p.put("status", "ACSP");
            payments.put(ref, p);
            r.put("txnRefId", refId);
            r.put("txnStatus", "ACTC");
            r.put("txnStatusDescription", "Accepted technical validation");
        }
        JSONObject out = new JSONObject(true);
        if ("txnResponses".equals(key)) {
            JSONArray list = new JSONArray();
            list.add(r);
            out.put(key, list);
        } else {
            out.put(key, r);
        }
        return out;
    }

    private JSONObject enquiry(JSONObject q) {
        JSONObject r = new JSONObject(true);
        JSONObject p = q == null ? null : payments.get(String.valueOf(q.getString("customerReference")));
        if (p == null || !p.getString("payer").equals(q.getString("enqAccountNo"))) {
            r.put("enqStatus", "RJCT");
            r.put("enqRejectCode", "I001");
            r.put("enqStatusDescription", "Record not found");
        } else {
            r.put("enqStatus", "ACSP");
            r.put("customerReference", p.getString("customerReference"));
            r.put("txnRefId", p.getString("txnRefId"));
            r.put("txnStatus", p.getString("status"));
            r.put("txnStatusDescription", "Completed");
        }
        JSONObject out = new JSONObject(true);
        out.put("txnEnqResponse", r);
        return out;
    }

    /** The push proxy: the status the bank pushed for the payment of itemSequence. */
    private String ack(String xml) {
        int b = xml.indexOf("<itemSequence>");
        int e = xml.indexOf("</itemSequence>");
        JSONObject p = b < 0 || e < b ? null : payments.get(xml.substring(b + 14, e).trim());
        String status = p == null ? "RECORD_IS_NOT_EXIST" : "ACSP".equals(p.getString("status")) ? "BCC_PAY_SUCCESS" : "BCC_PAY_SUBMT_SUCCESS";
        String code = p == null ? "RECORD_IS_NOT_EXIST" : p.getString("status");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><simulator><head><rspcode>000000</rspcode><rspMsg></rspMsg></head><body><rspPara><status>"
                + status + "</status><code>" + code + "</code><msg>" + (p == null ? "no such payment" : "pushed by bank") + "</msg></rspPara></body></simulator>";
    }

    // ---- OpenPGP: the bank decrypts with its secret key and checks the customer's signature;
    // ---- it signs answers with its secret key and encrypts them to the customer.

    static String decrypt(String armored) throws IOException, PGPException {
        PGPSecretKey secret = secretKey(DBS_SECRET_KEY);
        BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(armored.trim().getBytes(StandardCharsets.US_ASCII))));
        Object o = factory.nextObject();
        if (!(o instanceof PGPEncryptedDataList)) {
            o = factory.nextObject();
        }
        PGPPublicKeyEncryptedData data = (PGPPublicKeyEncryptedData) ((PGPEncryptedDataList) o).get(0);
        PGPPrivateKey key = secret.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(DBS_KEY_PASSWORD.toCharArray()));
        BcPGPObjectFactory plain = new BcPGPObjectFactory(data.getDataStream(new BcPublicKeyDataDecryptorFactory(key)));
        Object m = plain.nextObject();
        if (m instanceof PGPCompressedData) {
            plain = new BcPGPObjectFactory(((PGPCompressedData) m).getDataStream());
            m = plain.nextObject();
        }
        PGPOnePassSignature ops = ((PGPOnePassSignatureList) m).get(0);
        byte[] bytes = ((PGPLiteralData) plain.nextObject()).getInputStream().readAllBytes();
        ops.init(new BcPGPContentVerifierBuilderProvider(), publicKey(CUSTOMER_PUBLIC_KEY));
        ops.update(bytes);
        if (!ops.verify(((PGPSignatureList) plain.nextObject()).get(0)) || (data.isIntegrityProtected() && !data.verify())) {
            throw new PGPException("bad signature");
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static String encrypt(String text) throws IOException, PGPException {
        PGPSecretKey secret = secretKey(DBS_SECRET_KEY);
        PGPPrivateKey key = secret.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(DBS_KEY_PASSWORD.toCharArray()));
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ArmoredOutputStream armor = new ArmoredOutputStream(out)) {
            PGPEncryptedDataGenerator gen = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
                    .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
            gen.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(publicKey(CUSTOMER_PUBLIC_KEY)));
            try (OutputStream enc = gen.open(armor, new byte[4096])) {
                PGPCompressedDataGenerator zip = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
                try (OutputStream comp = zip.open(enc)) {
                    PGPSignatureGenerator signer = new PGPSignatureGenerator(new BcPGPContentSignerBuilder(secret.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256));
                    signer.init(PGPSignature.BINARY_DOCUMENT, key);
                    signer.generateOnePassVersion(false).encode(comp);
                    try (OutputStream lit = new PGPLiteralDataGenerator().open(comp, PGPLiteralData.BINARY, "", data.length, new Date())) {
                        lit.write(data);
                    }
                    signer.update(data);
                    signer.generate().encode(comp);
                }
            }
        }
        return out.toString(StandardCharsets.US_ASCII);
    }

    private static InputStream armored(String text) throws IOException {
        return PGPUtil.getDecoderStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)));
    }

    static PGPPublicKey publicKey(String text) throws IOException, PGPException {
        return new BcPGPPublicKeyRingCollection(armored(text)).getKeyRings().next().getPublicKey();
    }

    static PGPSecretKey secretKey(String text) throws IOException, PGPException {
        return new BcPGPSecretKeyRingCollection(armored(text)).getKeyRings().next().getSecretKey();
    }
}
