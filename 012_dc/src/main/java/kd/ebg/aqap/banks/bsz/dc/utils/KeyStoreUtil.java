/*
 * Loads the client's public key, private certificate chain and private certificate file for the
 * bank login in the current request context. Each public getter looks up a stored certificate
 * record by a fixed type key plus the context's bank login ID and custom ID, and throws a service
 * exception when no record is configured. Otherwise it passes the stored content through
 * getCipherInfo to get Base64-decoded bytes, then decrypts them with the record's custom ID,
 * cipher version and certificate ID.
 */
package kd.ebg.aqap.banks.bsz.dc.utils;

import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 获取客户端公钥及私钥证书的工具类
 */
public class KeyStoreUtil {

    /**
     * Looks up the record under the "public_pk" key and, unlike the two certificate getters, turns
     * the decrypted bytes into a string through getKey.
     */
    public static String getPublicPK() {
        UserCertRepository userCertRepository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);
        // 获取公钥信息
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("public_pk",
                RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getRequestContext().getCustomID());
        // A missing record means nothing has been configured for this login, so the message tells
        // the user to set it up on the front-end configuration page.
        if (certInfo == null) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("获取客户端公钥失败，请先到前置机配置页面配置。", "KeyStoreUtil_0",
                            "ebg-aqap-banks-bsz-dc",  new Object[0]));
        }
        // The cipher version parsed here both picks the Base64 decoder in getCipherInfo and is
        // passed on to the decryption, so the two must come from the same CipherInfo.
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(),
                certInfo.getCertID());
        return getKey(fileContent);
    }

    /**
     * Same lookup and decryption as getPublicPK, but under the "private_cert" key, and it returns
     * the decrypted bytes unchanged.
     */
    public static byte[] getPrivateCertChain() {
        UserCertRepository userCertRepository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("private_cert",
                RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getRequestContext().getCustomID());
        if (certInfo == null) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("获取客户端私钥证书失败，请先到前置机配置页面配置。", "KeyStoreUtil_1",
                            "ebg-aqap-banks-bsz-dc",  new Object[0]));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(),
                certInfo.getCertID());
        return fileContent;
    }

    /**
     * Identical flow under the "private_cert_file" key, returning the raw decrypted file bytes.
     */
    public static byte[] getPrivateCertFile() {
        UserCertRepository userCertRepository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("private_cert_file",
                RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getRequestContext().getCustomID());
        if (certInfo == null) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("获取客户端私钥文件失败，请先到前置机配置页面配置。", "KeyStoreUtil_2",
                            "ebg-aqap-banks-bsz-dc",  new Object[0]));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(),
                certInfo.getCertID());
        return fileContent;
    }

    /**
     * Parses the stored string with the AES cipher bean, then fills fileBytes with the
     * Base64-decoded cipher data so callers can decrypt it.
     */
    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = (AESCipherSecurity) SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // Version 0 uses the JDK decoder, which throws IllegalArgumentException on any character
        // outside the Base64 alphabet, line breaks included. Other versions use commons-codec,
        // which skips such characters.
        if (cipherInfo.getCipherVersion() == 0) {
            //旧算法
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    private static String getKey(byte[] fileContent) {
        return StringUtils.byteToString(fileContent);
    }

}
