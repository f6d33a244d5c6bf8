/*
 * getSignData computes an HMAC-SHA256 over the message under the SIGN_KEY login parameter. It
 * encodes both the key and the message in the caller's charset, then returns the Base64 digest
 * wrapped in a signData element. A missing key or any failure from the JCA calls becomes a service
 * exception, so callers see no checked exceptions.
 */
package kd.ebg.aqap.banks.czccb.dc.service;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.czccb.dc.CzccbDcMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Signs header plus body with HmacSHA256 under the signing key agreed with the bank (bank login
 * parameter), and returns the signature element appended after the body.
 */
public class SignService {

    private SignService() {
    }

    public static String getSignData(String message, String charset) {
        String key = RequestContextUtils.getBankParameterValue(CzccbDcMetaDataImpl.SIGN_KEY);
        // The key is checked before any cryptographic work, so an unset or empty key fails with a
        // configuration message rather than an invalid-key error.
        if (StringUtils.isEmpty(key)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未配置签名密钥。", "SignService_0", "ebg-aqap-banks-czccb-dc", new Object[0]));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key text's bytes in the same charset are the raw HMAC key, so both sides must
            // agree on the charset as well as the key. An unknown charset name lands in the catch
            // below.
            mac.init(new SecretKeySpec(key.getBytes(charset), "HmacSHA256"));
            return "<signData>" + Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(charset))) + "</signData>";
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("报文签名失败。", "SignService_1", "ebg-aqap-banks-czccb-dc", new Object[0]), e);
        }
    }
}
