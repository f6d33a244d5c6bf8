package kd.ebg.aqap.banks.cib.dc.utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.CIBDCMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * File helpers of the asynchronous payroll: the folder its files are written to and their MD5.
 */
public class BankUtils {

    /**
     * The login's file folder (contractPath); when empty, ebg/CIB_DC under the system temporary
     * folder. The folder is created when missing.
     */
    public static String getBankVersionConfigPath() {
        String path = RequestContextUtils.getBankParameterValue(CIBDCMetaDataImpl.CONTRACTPAYH);
        if (StringUtils.isEmpty(path)) {
            path = System.getProperty("java.io.tmpdir") + File.separator + "ebg" + File.separator + CIBDCMetaDataImpl.BANK_VERSION_ID;
        }
        File folder = new File(path);
        if (!folder.exists() && !folder.mkdirs()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("无法创建文件目录%s。", "BankUtils_0", "ebg-aqap-banks-cib-dc", new Object[0]), path));
        }
        return folder.getPath();
    }

    /**
     * Lower-case hex MD5 of the file's bytes.
     */
    public static String getMD5(File file) {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("计算文件MD5失败。", "BankUtils_1", "ebg-aqap-banks-cib-dc", new Object[0]), e);
        }
    }
}
