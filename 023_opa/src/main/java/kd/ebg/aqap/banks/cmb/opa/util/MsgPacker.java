/*
 * Turns a request JSON into the form body the bank's API takes, signing it on the way. getSendMsg
 * reads the uid and sign key from the bank parameters, sign adds the signature block to the
 * request object itself, and hmac computes the digest MsgParser also uses to check answers.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Signs a request and puts it in the form the bank's API takes:
 * UID=&lt;uid&gt;&amp;FUNCODE=&lt;funcode&gt;&amp;ALG=HmacSHA256&amp;DATA=&lt;Base64 of the signed JSON&gt;.
 * The signature (signature.sigdat) is the Base64 HMAC-SHA256, keyed with the login's sign_key,
 * of the JSON text in which sigdat holds the placeholder {@link #SIGDAT_PLACEHOLDER}.
 */
public class MsgPacker {

    /**
     * Must not otherwise occur in the request text: sign replaces it, and MsgParser puts it back
     * in place of the received sigdat.
     */
    public static final String SIGDAT_PLACEHOLDER = "__signature_sigdat__";
    public static final String ALG = "HmacSHA256";

    public static String getSendMsg(JSONObject request, EBGLogger logger, String bizCode) {
        String signed = sign(request, RequestContextUtils.getBankParameterValue("sign_key"));
        logger.info("招商银行请求报文[" + bizCode + "]：" + signed);
        try {
            // An empty uid is sent as an empty UID. The Base64 DATA is URL-encoded because Base64
            // text can hold +, / and =.
            return "UID=" + URLEncoder.encode(StringUtils.isEmpty(RequestContextUtils.getBankParameterValue("uid")) ? "" : RequestContextUtils.getBankParameterValue("uid"), "UTF-8")
                    + "&FUNCODE=" + URLEncoder.encode(bizCode, "UTF-8")
                    + "&ALG=" + ALG
                    + "&DATA=" + URLEncoder.encode(Base64.getEncoder().encodeToString(signed.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Adds signature {sigtim, sigdat} to the JSON and returns the signed text.
     */
    public static String sign(JSONObject json, String key) {
        if (StringUtils.isEmpty(key)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名密钥sign_key未配置。", "MsgPacker_0", "ebg-aqap-banks-cmb-opa"));
        }
        JSONObject signature = new JSONObject();
        // The signing time is part of the signed text, so the same request signed in different
        // seconds gets a different signature.
        signature.put("sigtim", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        signature.put("sigdat", SIGDAT_PLACEHOLDER);
        // Writes into the caller's object, so the request passed in carries the signature
        // afterwards.
        json.put("signature", signature);
        String text = json.toJSONString();
        // The digest is taken over the text with the placeholder still in it and then swapped in;
        // MsgParser reverses the swap to check an answer.
        return text.replace(SIGDAT_PLACEHOLDER, hmac(text, key));
    }

    public static String hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance(ALG);
            // The UTF-8 bytes of the key form the HMAC key, and the result is standard Base64. Any
            // failure becomes a service exception.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALG));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
