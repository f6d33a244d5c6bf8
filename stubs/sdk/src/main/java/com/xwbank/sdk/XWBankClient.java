// Stand-in for the XW bank open-platform SDK's client (com.xwbank.sdk), which Maven Central does
// not serve: a small working replacement that signs each request and posts it to the configured
// address. Only what 013_opa calls.
package com.xwbank.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xwbank.sdk.entity.BaseRequestInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

/**
 * Posts {app_id, service, version, timestamp, nonce, biz_content, sign} as JSON to
 * serverUrl + "/api/" + service. sign is SHA256withRSA (Base64) of "app_id=..&biz_content=..&nonce=..
 * &service=..&timestamp=..&version=.." with the user's private key. The answer {code, message, data,
 * sign} is checked with the server's public key (when one is given) over data.
 */
public class XWBankClient {

    private final String serverUrl;
    private final PrivateKey userKey;
    private final PublicKey serverKey;
    private final int timeoutMillis;

    /**
     * @param userKeyPkcs8    the user's RSA private key, PKCS#8 DER
     * @param serverKeyX509   the server's RSA public key, X.509 DER, or null to skip the answer check
     */
    public XWBankClient(String serverUrl, byte[] userKeyPkcs8, byte[] serverKeyX509, int timeoutMillis) throws GeneralSecurityException {
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        KeyFactory kf = KeyFactory.getInstance("RSA");
        this.userKey = kf.generatePrivate(new PKCS8EncodedKeySpec(userKeyPkcs8));
        this.serverKey = serverKeyX509 == null ? null : kf.generatePublic(new X509EncodedKeySpec(serverKeyX509));
        this.timeoutMillis = timeoutMillis;
    }

    public XWBankResponse execute(BaseRequestInfo request) throws IOException, GeneralSecurityException {
        JSONObject message = new JSONObject(true);
        message.put("app_id", request.getAppId());
        message.put("biz_content", JSON.toJSONString(request));
        message.put("nonce", UUID.randomUUID().toString().replace("-", ""));
        message.put("service", request.serviceName());
        message.put("timestamp", String.valueOf(System.currentTimeMillis()));
        message.put("version", request.getVersion() == null ? "1.0" : request.getVersion());
        message.put("sign", sign(signText(message)));

        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/api/" + request.serviceName()).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(message.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        String text = in == null ? "" : read(in);
        if (status >= 400 && text.isEmpty()) {
            return new XWBankResponse("HTTP" + status, "http status " + status, null);
        }
        JSONObject answer = JSON.parseObject(text);
        String data = answer.getString("data");
        if (serverKey != null && data != null && !verify(data, answer.getString("sign"))) {
            return new XWBankResponse("SIGN_ERROR", "the answer's signature does not verify", null);
        }
        return new XWBankResponse(answer.getString("code"), answer.getString("message"), data == null ? null : JSON.parseObject(data));
    }

    /** The text that is signed: every field but sign, by name, as name=value joined with &. */
    public static String signText(JSONObject message) {
        StringBuilder sb = new StringBuilder();
        message.keySet().stream().filter(k -> !"sign".equals(k)).sorted().forEach(k -> {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(k).append('=').append(message.getString(k));
        });
        return sb.toString();
    }

    private String sign(String text) throws GeneralSecurityException {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(userKey);
        s.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    private boolean verify(String data, String sign) throws GeneralSecurityException {
        if (sign == null) {
            return false;
        }
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initVerify(serverKey);
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return s.verify(Base64.getDecoder().decode(sign));
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            i.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
