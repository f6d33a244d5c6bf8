/*
 * Reads a file the bank front left in the folder named by the login's fileLocalPath parameter and
 * returns its text in the request's charset. It fails with a service exception when the setting or
 * the name is empty, when the file is missing, or when the read fails.
 */
package kd.ebg.aqap.banks.xtb.dc.utils;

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
 * Reads a result file that the bank's front machine left in its shared folder (the bank login's
 * fileLocalPath), in the login's charset.
 */
public class IOUtils {

    public static final String FILE_LOCAL_PATH = "fileLocalPath";

    public static String downloadFileFromLocal(String fileName) {
        String folder = RequestContextUtils.getBankParameterValue(FILE_LOCAL_PATH);
        if (StringUtils.isEmpty(folder) || StringUtils.isEmpty(fileName)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未配置前置机文件目录(fileLocalPath)或文件名为空。", "IOUtils_0", "ebg-aqap-banks-xtb-dc", new Object[0]));
        }
        Path dir = Paths.get(folder).toAbsolutePath().normalize();
        // Both paths are normalized, so a name such as ../other.txt resolves outside dir, fails
        // startsWith and is reported as a missing file, as a directory is.
        Path file = dir.resolve(fileName).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("前置机文件%s不存在。", "IOUtils_1", "ebg-aqap-banks-xtb-dc", new Object[0]), fileName));
        }
        try {
            // The whole file is read into memory at once.
            return new String(Files.readAllBytes(file), Charset.forName(RequestContextUtils.getCharset()));
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("读取前置机文件%s失败。", "IOUtils_2", "ebg-aqap-banks-xtb-dc", new Object[0]), fileName), e);
        }
    }
}
