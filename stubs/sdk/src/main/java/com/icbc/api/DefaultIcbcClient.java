// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the client that signs
// a request, posts it to the API gateway and checks and parses the answer. Not the bank's software.
package com.icbc.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Calls one API of the ICBC open platform: a POST (form fields app_id, msg_id, format, charset,
 * sign_type, timestamp, biz_content, [ca], sign) to the request's service URL. The signature
 * covers "path?k1=v1&k2=v2..." of the fields sorted by name: SHA1withRSA for sign type RSA,
 * SHA256withRSA for RSA2 and for CA (with the CA key; the CA certificate goes in the ca field).
 * The gateway answers {"response_biz_content":{...},"sign":"..."}; the sign (SHA256withRSA of the
 * exact response_biz_content text) is checked with the gateway public key before the content is
 * parsed into the request's response class. Keys are Base64 DER (PKCS#8 private, X.509 public).
 */
public class DefaultIcbcClient {

    public static final String SIGN_TYPE_RSA = "RSA";
    public static final String SIGN_TYPE_RSA2 = "RSA2";
    public static final String SIGN_TYPE_CA = "CA";
    public static final String SIGN_TYPE_CA_SM = "CA-SM-ICBC";

    private static final int TIMEOUT_MILLIS = 60_000;

    private final String appId;
    private final String signType;
    private final String privateKey;
    private final String charset;
    private final String format;
    private final String apigwPublicKey;
    private final String ca;
    private final String password;
    private String icbcCa;

    public DefaultIcbcClient(String appId, String signType, String privateKey, String apigwPublicKey) {
        this(appId, signType, privateKey, "UTF-8", "json", apigwPublicKey, null, null, null, null);
    }

    /** A client signing with a CA key (sign type CA); ca is the CA certificate, password the key's. */
    public DefaultIcbcClient(String appId, String privateKey, String apigwPublicKey, String ca, String password) {
        this(appId, SIGN_TYPE_CA, privateKey, "UTF-8", "json", apigwPublicKey, null, null, ca, password);
    }

    /**
     * In this stub, encryptType and encryptKey are dropped and password is kept but never read. So
     * biz_content always goes out as plain JSON, and for sign type CA the key is read as an
     * unprotected PKCS#8 RSA key. The ICBC SDK keeps these values: it uses encryptType and
     * encryptKey to encrypt biz_content for requests that need it, and it uses password to open
     * the CA key when signing.
     */
    public DefaultIcbcClient(String appId, String signType, String privateKey, String charset, String format,
                             String apigwPublicKey, String encryptType, String encryptKey, String ca, String password) {
        this.appId = appId;
        this.signType = signType == null ? SIGN_TYPE_RSA : signType;
        this.privateKey = privateKey;
        this.charset = charset == null ? "UTF-8" : charset;
        this.format = format == null ? "json" : format;
        this.apigwPublicKey = apigwPublicKey;
        this.ca = ca;
        this.password = password;
    }

    /** The gateway's certificate for the SM sign type. */
    public void setIcbc_ca(String icbcCa) {
        this.icbcCa = icbcCa;
    }

    public <T extends IcbcResponse> T execute(AbstractIcbcRequest<T> request) throws IcbcApiException {
        return execute(request, UUID.randomUUID().toString().replace("-", ""));
    }

    public <T extends IcbcResponse> T execute(AbstractIcbcRequest<T> request, String msgId) throws IcbcApiException {
        if (request.getServiceUrl() == null || request.getServiceUrl().isEmpty()) {
            throw new IcbcApiException("the request has no service url");
        }
        Charset cs = Charset.forName(charset);
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", appId);
        params.put("msg_id", msgId);
        params.put("format", format);
        params.put("charset", charset);
        params.put("sign_type", signType);
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        params.put("biz_content", request.getBizContent() == null ? "{}" : JSON.toJSONString(request.getBizContent()));
        if (SIGN_TYPE_CA.equals(signType) && ca != null) {
            params.put("ca", ca);
        }
        URL url;
        try {
            URI uri = URI.create(request.getServiceUrl().trim());
            url = new URI(uri.getScheme().toLowerCase(), uri.getAuthority(), uri.getPath(), null, null).toURL();
        } catch (Exception e) {
            throw new IcbcApiException("bad service url " + request.getServiceUrl(), e);
        }
        params.put("sign", sign(url.getPath() + "?" + join(params, false, cs), cs));

        String answer = post(url, join(params, true, cs), cs);
        JSONObject json;
        try {
            json = JSON.parseObject(answer);
        } catch (RuntimeException e) {
            throw new IcbcApiException("the gateway's answer is no JSON: " + answer, e);
        }
        String content = rawContent(answer);
        if (json == null || content == null) {
            throw new IcbcApiException("the gateway's answer has no response_biz_content: " + answer);
        }
        if (!verify(content, json.getString("sign"), cs)) {
            throw new IcbcApiException("the signature of the gateway's answer does not hold");
        }
        return JSON.parseObject(content, request.responseType());
    }

    private static String join(Map<String, String> params, boolean encode, Charset cs) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(encode ? URLEncoder.encode(e.getValue(), cs) : e.getValue());
        }
        return sb.toString();
    }

    private String sign(String content, Charset cs) throws IcbcApiException {
        if (SIGN_TYPE_CA_SM.equals(signType)) {
            throw new IcbcApiException("sign type " + signType + " (SM2) is not available in this client");
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decode(privateKey)));
            Signature signature = Signature.getInstance(SIGN_TYPE_RSA.equals(signType) ? "SHA1withRSA" : "SHA256withRSA");
            signature.initSign(key);
            signature.update(content.getBytes(cs));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IcbcApiException("signing failed: " + e.getMessage(), e);
        }
    }

    private boolean verify(String content, String sign, Charset cs) throws IcbcApiException {
        if (sign == null || apigwPublicKey == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(apigwPublicKey)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(content.getBytes(cs));
            return signature.verify(Base64.getMimeDecoder().decode(sign));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IcbcApiException("the gateway public key is not usable: " + e.getMessage(), e);
        }
    }

    private static byte[] decode(String key) {
        String text = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return Base64.getDecoder().decode(text);
    }

    /** The exact text of the response_biz_content object, as the gateway signed it. */
    static String rawContent(String answer) {
        int k = answer.indexOf("\"response_biz_content\"");
        if (k < 0) {
            return null;
        }
        int start = answer.indexOf('{', k);
        if (start < 0) {
            return null;
        }
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < answer.length(); i++) {
            char c = answer.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    return answer.substring(start, i + 1);
                }
            }
        }
        return null;
    }

    private static String post(URL url, String form, Charset cs) throws IcbcApiException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + cs.name());
            try (OutputStream os = conn.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.US_ASCII));
            }
            int status = conn.getResponseCode();
            InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (is == null) {
                throw new IcbcApiException("the gateway answered HTTP " + status);
            }
            try (InputStream in = is) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                if (status >= 400) {
                    throw new IcbcApiException("the gateway answered HTTP " + status + ": " + out.toString(cs));
                }
                return out.toString(cs);
            }
        } catch (IOException e) {
            throw new IcbcApiException("calling " + url + " failed: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
