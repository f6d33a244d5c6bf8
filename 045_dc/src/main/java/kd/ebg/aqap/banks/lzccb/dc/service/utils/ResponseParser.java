/*
 * Gets the record text of a multi-record answer, either inline or from a file the front left in
 * its folder, and then cuts that text into a records-by-fields table with parseContent.
 */
package kd.ebg.aqap.banks.lzccb.dc.service.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 多记录响应的内容：file_flag 为 0 时在报文体 serial_record 中，为 1 时在前置机文件目录（filePath）下的 file_name 文件中。
 * 内容为以 "|" 结尾的字段，按 field_num 个字段一条记录依次排列。
 */
public class ResponseParser {

    public static String resContentHandle(Element body, String fileFlag) {
        // Any flag other than 1, null included, reads the inline text. An absent serial_record
        // gives an empty string rather than null.
        if (!"1".equals(fileFlag)) {
            String record = body.getChildText("serial_record");
            return record == null ? "" : record;
        }
        String fileName = body.getChildTextTrim("file_name");
        String dir = RequestContextUtils.getBankParameterValue("filePath");
        if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(dir)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回文件方式，但文件名或前置机文件目录为空。", "ResponseParser_0",
                    "ebg-aqap-banks-lzccb-dc", new Object[0]));
        }
        // file_name is joined to the folder, and normalize drops redundant . and .. segments
        // before the file is read into memory whole.
        Path file = Paths.get(dir).resolve(fileName).normalize();
        try {
            return new String(Files.readAllBytes(file), RequestContextUtils.getCharset());
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("读取银行返回文件%s失败。", "ResponseParser_1",
                    "ebg-aqap-banks-lzccb-dc", new Object[0]), fileName), e);
        }
    }

    /**
     * 按字段数切分为 recordNum 行 fieldNum 列；字段不足时报错。
     */
    public static String[][] parseContent(String content, int recordNum, int fieldNum) {
        // Line breaks are dropped first, so one record may span lines, and limit -1 keeps empty
        // fields. For 1|A|2|B| with 2 records of 2 fields, the split gives five pieces, the last
        // one empty, and the rows are [1,A] and [2,B].
        String[] fields = content.replace("\r", "").replace("\n", "").split("\\|", -1);
        // Only a shortfall fails. Pieces beyond recordNum times fieldNum, like that trailing empty
        // one, are ignored.
        if (fields.length < recordNum * fieldNum) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回记录数%1$d与字段数%2$d和内容不符。", "ResponseParser_2",
                    "ebg-aqap-banks-lzccb-dc", new Object[0]), recordNum, fieldNum));
        }
        String[][] result = new String[recordNum][fieldNum];
        for (int i = 0; i < recordNum; i++) {
            System.arraycopy(fields, i * fieldNum, result[i], 0, fieldNum);
        }
        return result;
    }
}
