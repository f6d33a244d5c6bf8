/*
 * Turns the bank's response map into a CMBCBankResponse. It checks, in order, that return_code is
 * present, that it equals "0000", and that response_busi and sign are present. The first failed
 * check sets code "false" with a message. Only when all checks pass does it decrypt the business
 * payload with the private certificate and verify the signature over the decrypted text, giving
 * "true" with the bank message or "false".
 */
package kd.ebg.aqap.banks.cmbc.opa.utils;

import com.cmbc.openbank.api.utils.SignVerifyTenantUtil;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.utils.CMBCCertificateUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class CmbcParser {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CmbcParser.class);

    private static final String RETURN_CODE = "return_code";
    private static final String RETURN_MESSAGE = "return_msg";
    private static final String RETURN_BUSINESS = "response_busi";
    private static final String RETURN_SIGN = "sign";
    private static final String FALSE_VALUE = "false";

    private CmbcParser() {

    }

    public static CMBCBankResponse getBankResponse(Map<String, Object> responseMap) {
        CMBCBankResponse bankResponse = new CMBCBankResponse();
        // A missing return_code is reported separately, before any value is read.
        if (!responseMap.containsKey(RETURN_CODE)) {
            bankResponse.setResponseCode(FALSE_VALUE);
            bankResponse.setResponseMessage(ResManager.loadKDString("报文返回异常，没有return_code", "CmbcParser_0", "ebg-aqap-banks-cmbc-opa"));
            return bankResponse;
        }
        // Both values are cast to String, so a non-string value in the map would raise
        // ClassCastException. For example, code "1001" with message "err" yields the response
        // message "err[1001]".
        String code = (String) responseMap.getOrDefault(RETURN_CODE, "");
        String msg = (String) responseMap.getOrDefault(RETURN_MESSAGE, "");
        if (!"0000".equals(code)) {
            bankResponse.setResponseCode(FALSE_VALUE);
            bankResponse.setResponseMessage(String.format("%s[%s]", msg, code));
        } else if (!responseMap.containsKey(RETURN_BUSINESS)) {
            bankResponse.setResponseCode(FALSE_VALUE);
            bankResponse.setResponseMessage(ResManager.loadKDString("报文返回异常，没有response_busi", "CmbcParser_1", "ebg-aqap-banks-cmbc-opa"));
        } else if (!responseMap.containsKey("sign")) {
            bankResponse.setResponseCode(FALSE_VALUE);
            bankResponse.setResponseMessage(ResManager.loadKDString("报文返回异常，没有sign", "CmbcParser_2", "ebg-aqap-banks-cmbc-opa"));
        } else {
            // This branch is reached only when return_code is "0000" and both response_busi and
            // sign exist.
            String responseBusiStr = responseMap.get(RETURN_BUSINESS).toString();
            CertInfo privateCertInfo = CMBCCertificateUtil.getPrivateCertInfo();
            if (privateCertInfo == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请确认是否上传了私钥文件", "CmbcParser_3", "ebg-aqap-banks-cmbc-opa"));
            }
            String privateKeyPwd = privateCertInfo.getCertPassword();
            String privateKey = CMBCCertificateUtil.getPrivateFileDir(privateCertInfo);
            String cmbcPublicKey = CMBCCertificateUtil.getPublicFileDir();
            // 用私钥解密，返回业务响应数据（不包含返回码等公共数据）
            responseBusiStr = SignVerifyTenantUtil.openEnvelopedMessageA(privateKey, privateKeyPwd, cmbcPublicKey, responseBusiStr);
            logger.info("民生银行返回的业务响应数据：" + responseBusiStr);
            // The decrypted payload is stored before verification, so it is present even when
            // verification then fails.
            bankResponse.setResponseBusi(responseBusiStr);
            // The signature is checked against the decrypted text, matching the packer, which
            // signs the plaintext business JSON.
            boolean isSuccess = SignVerifyTenantUtil.verifyA(privateKey, privateKeyPwd, cmbcPublicKey, (String) responseMap.get(RETURN_SIGN),
                    responseBusiStr);
            if (isSuccess) {
                bankResponse.setResponseCode("true");
                bankResponse.setResponseMessage(msg);
            } else {
                bankResponse.setResponseCode(FALSE_VALUE);
                bankResponse.setResponseMessage(ResManager.loadKDString("验签失败", "CmbcParser_4", "ebg-aqap-banks-cmbc-opa"));
            }
        }
        return bankResponse;
    }
}
