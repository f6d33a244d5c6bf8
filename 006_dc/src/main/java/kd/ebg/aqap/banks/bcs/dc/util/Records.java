package kd.ebg.aqap.banks.bcs.dc.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the front's record lists: field_num column names followed by record_num records of
 * field_num values, all joined by '|'. Empty values are kept in place.
 */
public class Records implements Constants {

    public static List<Map<String, String>> read(String content, int recordNum, int fieldNum) {
        List<Map<String, String>> records = new ArrayList<>(Math.max(recordNum, 0));
        if (content == null || fieldNum <= 0) {
            return records;
        }
        String[] values = content.trim().split("\\|", -1);
        for (int i = 1; i <= recordNum && (i + 1) * fieldNum <= values.length; i++) {
            Map<String, String> record = new LinkedHashMap<>(fieldNum * 2);
            for (int j = 0; j < fieldNum; j++) {
                record.put(values[j].trim(), values[i * fieldNum + j].trim());
            }
            records.add(record);
        }
        return records;
    }

    /** Joins column names and then each record's values, in the order of the names. */
    public static String write(List<String> names, List<List<String>> rows) {
        StringBuilder sb = new StringBuilder(String.join(FIELD_SEPARATOR, names));
        for (List<String> row : rows) {
            for (String value : row) {
                sb.append(FIELD_SEPARATOR).append(value == null ? "" : value.replace(FIELD_SEPARATOR, " "));
            }
        }
        return sb.toString();
    }
}
