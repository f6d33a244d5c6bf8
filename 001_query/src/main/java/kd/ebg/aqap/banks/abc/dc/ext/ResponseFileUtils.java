package kd.ebg.aqap.banks.abc.dc.ext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Reads the batch result files that the bank's front machine leaves in its file folder (the bank
 * login's BatchFilePath). A file holds one record a line, fields separated by '|' (a line may end
 * with one); the records are returned as one run of fields, empty fields kept in place.
 */
public class ResponseFileUtils {

    public static final String BATCH_FILE_PATH = "BatchFilePath";

    /**
     * @param batchFileName the file name the bank answered with
     * @param separator     the field separator; empty means '|'
     */
    public static String[] getDetailRspRecords(String batchFileName, String separator) {
        String folder = RequestContextUtils.getBankParameterValue(BATCH_FILE_PATH);
        if (StringUtils.isEmpty(folder)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未配置农行前置机批量文件目录(BatchFilePath)。", "ResponseFileUtils_0", "ebg-aqap-banks-abc-dc", new Object[0]));
        }
        Path dir = Paths.get(folder).toAbsolutePath().normalize();
        Path file = dir.resolve(batchFileName).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("农行批量文件%s不存在。", "ResponseFileUtils_1", "ebg-aqap-banks-abc-dc", new Object[0]), batchFileName));
        }
        String sep = StringUtils.isEmpty(separator) ? "|" : separator;
        List<String> fields = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file, Charset.forName(RequestContextUtils.getCharset()))) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String record = line.endsWith(sep) ? line.substring(0, line.length() - sep.length()) : line;
                fields.addAll(Arrays.asList(record.split(Pattern.quote(sep), -1)));
            }
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("读取农行批量文件%s失败。", "ResponseFileUtils_2", "ebg-aqap-banks-abc-dc", new Object[0]), batchFileName), e);
        }
        return fields.toArray(new String[0]);
    }
}
