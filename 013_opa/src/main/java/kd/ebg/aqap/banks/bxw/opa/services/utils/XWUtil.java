package kd.ebg.aqap.banks.bxw.opa.services.utils;

import com.xwbank.sdk.XWBankClient;
import com.xwbank.sdk.XWBankResponse;
import com.xwbank.sdk.entity.BaseRequestInfo;

import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bxw.opa.BxwOpaMetaDataImpl;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Sends one open-platform request through the bank's SDK client: the address is the bank login's
 * ip (a full URL, or a host joined with the login's port), the user key and the server public key
 * are the files uploaded for the bank login (user_cert, server_pk).
 */
public class XWUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(XWUtil.class);

    public static XWBResponse send(BaseRequestInfo requestInfo, String customID) {
        XWBResponse response = new XWBResponse();
        try {
            byte[] userKey = getCertBytes(BxwOpaMetaDataImpl.USER_CERT, customID, true);
            byte[] serverKey = getCertBytes(BxwOpaMetaDataImpl.SERVER_PK, customID, false);
            XWBankClient client = new XWBankClient(serverUrl(), userKey, serverKey, timeoutMillis());
            XWBankResponse answer = client.execute(requestInfo);
            response.setSuccess(answer.isSuccess());
            response.setResponseCode(answer.getCode());
            response.setResponseMessage(String.format(ResManager.loadKDString("开放平台返回：%1$s %2$s", "XWUtil_0",
                    "ebg-aqap-banks-bxw-opa", new Object[0]), answer.getCode(), answer.getMessage()));
            response.setData(answer.getData());
            return response;
        } catch (Exception e) {
            logger.error("新网银行开放平台请求异常", e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求新网银行开放平台出现异常：%s",
                    "XWUtil_1", "ebg-aqap-banks-bxw-opa", new Object[0]), e.getMessage()), e);
        }
    }

    static String serverUrl() {
        String ip = RequestContextUtils.getBankParameterValue("ip");
        if (ip.startsWith("http://") || ip.startsWith("https://")) {
            return ip;
        }
        return "http://" + ip + ":" + RequestContextUtils.getBankParameterValue("port");
    }

    static int timeoutMillis() {
        String timeout = RequestContextUtils.getBankParameterValue("timeout");
        // The login's timeout is in seconds, as the connection factory reads it.
        return StringUtils.isEmpty(timeout) ? 180_000 : Integer.parseInt(timeout.trim()) * 1000;
    }

    /** An uploaded key file of the bank login: Base64 DER text, decrypted as the framework keeps it. */
    static byte[] getCertBytes(String configId, String customID, boolean must) {
        UserCertRepository repository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = repository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(configId,
                RequestContextUtils.getRequestContext().getBankLoginID(), customID);
        if (certInfo == null) {
            if (must) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取%s失败，请先到连接通道配置页面配置。",
                        "XWUtil_2", "ebg-aqap-banks-bxw-opa", new Object[0]), configId));
            }
            return null;
        }
        AESCipherSecurity security = (AESCipherSecurity) SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(certInfo.getFileContent());
        cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        byte[] plain = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return Base64.getMimeDecoder().decode(StringUtils.byte2String(plain).trim());
    }
}
