// Stand-in for the BSZ bank open-platform SDK's signed JSON request (com.bsz.becp.signature), which
// Maven Central does not serve: a small working replacement with only what 012_dc calls.
package com.bsz.becp.signature;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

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
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

/**
 * A request is {"data": "<the fields as JSON>", "sign": "<Base64 SHA256withRSA of data>"} posted to
 * the trade's address; an answer is {"header": {..., "RET_CODE", "RET_MSG"}, "body": {...}}.
 */
public class BSZJSONRequest {

    private PrivateKey privateKey;

    public BSZJSONRequest() {
    }

    /** @param privateKeyPkcs8 the client's RSA private key, PKCS#8 DER */
    public BSZJSONRequest(byte[] privateKeyPkcs8) throws GeneralSecurityException {
        this.privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKeyPkcs8));
    }

    /** The signed request text for the fields. */
    public String buildRequest(Map<String, Object> fields) throws GeneralSecurityException {
        if (privateKey == null) {
            throw new GeneralSecurityException("no private key to sign with");
        }
        String data = JSON.toJSONString(fields);
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(privateKey);
        s.update(data.getBytes(StandardCharsets.UTF_8));
        JSONObject request = new JSONObject(true);
        request.put("data", data);
        request.put("sign", Base64.getEncoder().encodeToString(s.sign()));
        return request.toJSONString();
    }

    /** Signs the fields, posts them to the address and returns the answer text. */
    public String post(String url, Map<String, Object> fields, int timeoutMillis) throws IOException, GeneralSecurityException {
        byte[] body = buildRequest(fields).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        int status = conn.getResponseCode();
        try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            if (in == null) {
                throw new IOException("http status " + status);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    /** The answer's RET_CODE ("000000" on success). */
    public String getErrorCode(String responseMsg) {
        JSONObject header = JSON.parseObject(responseMsg).getJSONObject("header");
        return header == null ? null : header.getString("RET_CODE");
    }

    /** The answer's header and body as JSON text. */
    public String getPlainData(String responseMsg) {
        JSONObject answer = JSON.parseObject(responseMsg);
        JSONObject plain = new JSONObject(true);
        plain.put("header", answer.getJSONObject("header"));
        plain.put("body", answer.get("body"));
        return plain.toJSONString();
    }
}
