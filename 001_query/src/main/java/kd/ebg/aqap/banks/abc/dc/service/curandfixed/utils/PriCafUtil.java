package kd.ebg.aqap.banks.abc.dc.service.curandfixed.utils;

/**
 * Looks records up in the fields of a batch result file (see ResponseFileUtils).
 */
public class PriCafUtil {

    /**
     * The index of the first field of the record whose field at keyColumn equals key, -1 when none
     * does. Records are recordWidth fields long, one after the other.
     */
    public static int indexOf(String[] fields, int recordWidth, int keyColumn, String key) {
        if (fields == null || key == null || recordWidth <= 0) {
            return -1;
        }
        for (int start = 0; start + recordWidth <= fields.length; start += recordWidth) {
            if (key.trim().equals(fields[start + keyColumn].trim())) {
                return start;
            }
        }
        return -1;
    }
}
