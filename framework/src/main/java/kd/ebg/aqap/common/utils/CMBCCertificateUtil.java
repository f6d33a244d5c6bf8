package kd.ebg.aqap.common.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.utils.DesUtil;

/**
 * The key files the open-platform signing of one bank reads from disk: the customer's private key
 * (the bank login's uploaded "private_cert") and the bank's public key (the gateway's
 * "plateForm_public_certInfo" of the bank version), each written from the store to a file of its
 * own.
 */
public class CMBCCertificateUtil {

    public static final String PRIVATE_CERT = "private_cert";
    public static final String PUBLIC_CERT = "plateForm_public_certInfo";

    private static final Map<String, String> FILES = new ConcurrentHashMap<>();

    private CMBCCertificateUtil() {
    }

    /**
     * The private key uploaded for the current bank login, or null.
     */
    public static CertInfo getPrivateCertInfo() {
        EBContext context = EBContext.getContext();
        return SpringContextUtil.getBean(UserCertRepository.class)
                .findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(PRIVATE_CERT, context.getBankLoginID(), context.getCustomID());
    }

    /**
     * The path of a file holding the certificate's key.
     */
    public static String getPrivateFileDir(CertInfo certInfo) {
        return write(certInfo, "private");
    }

    /**
     * The path of a file holding the bank's public key.
     */
    public static String getPublicFileDir() {
        CertInfo certInfo = SpringContextUtil.getBean(CertRepository.class)
                .findPlateFormCertByBankVersionIDAndBankConfigID(EBContext.getContext().getBankVersionID(), PUBLIC_CERT);
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未配置银行公钥证书。", "CMBCCertificateUtil_0",
                    "ebg-aqap-framework"));
        }
        return write(certInfo, "public");
    }

    private static String write(CertInfo certInfo, String kind) {
        String key = kind + "|" + certInfo.getCustomID() + "|" + certInfo.getCertID() + "|" + certInfo.getFileContent();
        String cached = FILES.get(key);
        if (cached != null && Files.exists(Paths.get(cached))) {
            return cached;
        }
        CipherInfo cipherInfo = SpringContextUtil.getBean(AESCipherSecurity.class).getCipherInfo(certInfo.getFileContent());
        byte[] bytes = DesUtil.decryptProxyCert(Base64.getMimeDecoder().decode(cipherInfo.getCipherData()),
                certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        try {
            Path file = Files.createTempFile("ebg-" + kind + "-", certInfo.getFileName() == null ? ".key" : "-" + certInfo.getFileName());
            Files.write(file, bytes);
            file.toFile().deleteOnExit();
            FILES.put(key, file.toString());
            return file.toString();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
