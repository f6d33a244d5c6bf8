package kd.ebg.aqap.proxy.oversea.utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Reads the PGP keys uploaded to the bank login. A key parameter holds either the armored key
 * itself or the path of the file it was uploaded to.
 */
public class GetKeyStoreHelper {

    private GetKeyStoreHelper() {
    }

    /** The armored text of the key held by the bank login parameter of that name. */
    public static String getPgpPrivateKey(String parameterKey) {
        return getPgpKey(parameterKey);
    }

    /** The armored text of the public key held by the bank login parameter of that name. */
    public static String getPgpPublicKey(String parameterKey) {
        return getPgpKey(parameterKey);
    }

    private static String getPgpKey(String parameterKey) {
        String value = RequestContextUtils.getBankParameterValue(parameterKey);
        if (StringUtils.isEmpty(value)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未配置PGP密钥%1$s。",
                    "GetKeyStoreHelper_0", "ebg-aqap-proxy"), parameterKey));
        }
        if (value.contains("-----BEGIN PGP")) {
            return value;
        }
        Path file = Paths.get(value.trim());
        if (!Files.isRegularFile(file)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("PGP密钥文件%1$s不存在。",
                    "GetKeyStoreHelper_1", "ebg-aqap-proxy"), value));
        }
        try {
            return new String(Files.readAllBytes(file), Charset.forName(RequestContextUtils.getCharset()));
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
