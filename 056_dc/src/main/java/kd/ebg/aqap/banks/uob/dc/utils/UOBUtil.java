/*
 * Produces the signed authorization token and HTTP headers for requests to this bank. The signing
 * key is loaded for the current request context's bank login and custom ID, decrypted, and
 * Base64-decoded into PKCS#8 bytes. generateJWT uses that key to build an RS256 token.
 * setReqHeader fills a connection's headers from the request's bank parameters, so both need a
 * populated request context.
 */
package kd.ebg.aqap.banks.uob.dc.utils;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uob.dc.MetaDataImpl;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import shaded.org.apache.parquet.Strings;

public class UOBUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(UOBUtil.class);


    /**
     * Returns the decrypted stored key bytes, not yet a usable key; getSignKey decodes them
     * further.
     */
    public static byte[] getKeyFromDB() {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        // The lookup uses the sign-key constant plus the bank login ID and custom ID of the
        // current request. A missing record means the key was never configured, so the caller gets
        // a service exception.
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(MetaDataImpl.SIGN_KEY, RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getRequestContext().getCustomID());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取签名秘钥失败，请先到连接通道配置页面配置。", "UOBUtil_0", "ebg-aqap-banks-uob-dc", new Object[0]));
        } else {
            CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
            return DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        }
    }

    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // Version 0 data goes through the JDK decoder, which throws on invalid characters. Other
        // versions use the commons-codec decoder, which skips them.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }


    /**
     * The decrypted bytes are themselves Base64 text, so they are turned back into a string and
     * decoded once more to get the PKCS#8 DER key.
     */
    public static byte[] getSignKey(){
        String s = StringUtils.byte2String(getKeyFromDB());
        return org.apache.commons.codec.binary.Base64.decodeBase64(s);
    }



    /**
     * Builds header.payload.signature from the caller's payload string. Each call reloads the key
     * from the repository.
     */
    public static String generateJWT(String data){
        //构造header
        //{"alg":"RS256","typ":"JWT"}
        JSONObject header = new JSONObject();
        header.put("alg","RS256");
        header.put("typ","JWT");
        String Header = org.apache.commons.codec.binary.Base64.encodeBase64String(header.toJSONString().getBytes(StandardCharsets.UTF_8));
        String Payload = org.apache.commons.codec.binary.Base64.encodeBase64String(data.getBytes(StandardCharsets.UTF_8));
        String signature;
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(getSignKey());
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = kf.generatePrivate(keySpec);
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(privateKey);
            // The signature covers the encoded header and payload joined by a dot, not the raw
            // JSON.
            String beSigned = Header + "." +Payload;
            s.update(beSigned.getBytes(StandardCharsets.UTF_8));
            signature = org.apache.commons.codec.binary.Base64.encodeBase64String(s.sign());
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | SignatureException e) {
            // Any key-parsing or signing failure is logged and rethrown as a service exception, so
            // callers never receive a partial token.
            logger.info("签名异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return Strings.join(new String[]{Header, Payload, signature}, ".");
    }


    /**
     * Method and authorization come from the caller. Application ID, API key and client ID are
     * read from the current request's bank parameters, while country and content type are fixed.
     */
    public static void setReqHeader(ConnectionFactory factory, String method,String authorization){
        String appID = RequestContextUtils.getBankParameterValue(MetaDataImpl.APPLICATION_ID);
        String apiKey = RequestContextUtils.getBankParameterValue(MetaDataImpl.API_KEY);
        String clientID = RequestContextUtils.getBankParameterValue(MetaDataImpl.CLIENT_ID);
        factory.setHttpHeader("Request Method",method);
        factory.setHttpHeader("Application-ID",appID);
        factory.setHttpHeader("API-Key",apiKey);
        factory.setHttpHeader("Client-ID",clientID);
        factory.setHttpHeader("Authorization",authorization);
        factory.setHttpHeader("Country","CN");
        factory.setHttpHeader("Content-Type","application/json");
    }

}
