/*
 * Signs outgoing request bodies and checks signed responses with SHA256withRSA, loading both keys
 * from platform certificates stored for the current bank version. sign orders the top-level JSON
 * keys ascending, signs that compact JSON text with the private key and returns the signature in
 * Base64. verify drops the sign field, rebuilds the same sorted text and checks it with the public
 * key. It then requires resp_code 00000000 before returning the parsed response. Key loading
 * fetches the certificate record, parses its content, decrypts the bytes and reads them as Base64
 * key text.
 */
package kd.ebg.aqap.banks.huifu.dc.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.TreeMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class Crypto {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(Crypto.class);


    // SHA256 + RSA(SHA256WithRSA)
    // 排序方式：按key升序 TreeMap
    public static String sign(JSONObject data) {
        // 组织签名字符串
        String signStr = JSON.toJSONString(JSONObject.parseObject(data.toJSONString(), TreeMap.class));
        // The signed text is the request re-parsed into a TreeMap, so top-level keys come out
        // ascending: {"b":1,"a":2} is signed as {"a":2,"b":1}. The other side must rebuild
        // identical UTF-8 text for the check to pass.
        try {
            // 获取平台私钥
            String platformPriKey = getPlatformPri();
            // The stored key text must be Base64 of a PKCS#8 RSA private key; any other encoding
            // fails in generatePrivate and reaches the catch below.
            byte[] keyBytes = Base64.getDecoder().decode(platformPriKey);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(privateKey);
            signature.update(signStr.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            // Every failure, including a missing certificate, is logged and rethrown as a service
            // exception wrapping the original.
            logger.error("Exception", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    public static JSONObject verify(String signResp) {
        JSONObject resp = JSONObject.parseObject(signResp);
        // If the response has no sign field this is null, and decoding it inside the try fails,
        // ending in the general verification exception.
        String sign = resp.getString("sign");
        // 组织验签字符串：去除sign后按key升序 TreeMap
        JSONObject content = JSONObject.parseObject(signResp);
        // content is a second parse of the same text, so removing sign here leaves resp, the
        // returned object, intact.
        content.remove("sign");
        String signStr = JSON.toJSONString(JSONObject.parseObject(content.toJSONString(), TreeMap.class));
        try {
            String hfPubKey = getPlatformPub();
            byte[] keyBytes = Base64.getDecoder().decode(hfPubKey);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(publicKey);
            signature.update(signStr.getBytes(StandardCharsets.UTF_8));
            if (!signature.verify(Base64.getDecoder().decode(sign))) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("验签失败", "Crypto_0", "ebg-aqap-banks-huifu-dc"));
            }
        } catch (Exception e) {
            // Every failure in the block, the signature mismatch thrown above included, is logged
            // and rethrown with the general verification message and the original as cause.
            logger.error("验签过程出现异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("验签过程出现异常。", "Crypto_1", "ebg-aqap-banks-huifu-dc"), e);
        }
        String resp_code = resp.getString("resp_code");
        String resp_desc = resp.getString("resp_desc");
        // The code is checked only after the signature passes. Any value other than 00000000,
        // compared ignoring case, becomes an exception carrying code and description. A missing
        // code also fails, because equalsIgnoreCase(null) is false.
        if (!"00000000".equalsIgnoreCase(resp_code)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("响应异常,返回码%1$s,响应信息%2$s", "Crypto_2", "ebg-aqap-banks-huifu-dc"), resp_code, resp_desc));
        }
        return resp;
    }


    public static String getPlatformPub() {
        CertRepository certRepository = SpringContextUtil.getBean(CertRepository.class);
        // The record is found by the current request's bank version ID plus a fixed config ID;
        // with no record for that pair the call stops with a configuration message.
        CertInfo certInfo = certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(RequestContextUtils.getRequestContext().getBankVersionID(), "plateForm_public_certInfo");
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取证书失败，联系银企云管理员配置银行公钥证书。", "Crypto_3", "ebg-aqap-banks-huifu-dc"));
        }
        // The content is parsed into a CipherInfo, then its bytes are decrypted using the
        // certificate's custom ID, cipher version and cert ID.
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] source = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        String publicKey = getKey(source);
        return publicKey;
    }

    public static String getPlatformPri() {
        CertRepository certRepository = SpringContextUtil.getBean(CertRepository.class);
        // Same lookup as getPlatformPub but with the private config ID, so each key is configured
        // separately.
        CertInfo certInfo = certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(RequestContextUtils.getRequestContext().getBankVersionID(), "plateForm_private_certInfo");
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取证书失败，联系银企云管理员配置平台级RSA私钥证书。", "Crypto_4", "ebg-aqap-banks-huifu-dc"));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] source = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        String privateKey = getKey(source);
        return privateKey;
    }


    /**
     * 解构加密内容
     *
     * @param content 密文
     * @return CipherInfo
     */
    private static CipherInfo getCipherInfo(String content) {
        AESCipherSecurity aesCipherSecurity = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = aesCipherSecurity.getCipherInfo(content);
        // Version 0 uses the strict JDK decoder, which throws on characters outside the alphabet;
        // other versions use commons-codec, which skips them.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    private static String getKey(byte[] key) {
        return StringUtils.byteToString(key);
    }

}
