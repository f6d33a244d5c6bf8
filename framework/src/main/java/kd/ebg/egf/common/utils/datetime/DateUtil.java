/*
 * Formats Date values in fixed patterns; every variant routes through formatDate(Date, String).
 */
package kd.ebg.egf.common.utils.datetime;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * java.util.Date formatting in the gateway's usual patterns.
 */
public class DateUtil {

    private DateUtil() {
    }

    /** yyyyMMdd */
    public static String formatDate(Date date) {
        return formatDate(date, "yyyyMMdd");
    }

    public static String formatDate(Date date, String pattern) {
        // Builds a new SimpleDateFormat per call because that class is not thread-safe; it uses
        // the default time zone.
        return new SimpleDateFormat(pattern).format(date);
    }

    /** yyyyMMddHHmmss */
    public static String formatDateTime(Date date) {
        return formatDate(date, "yyyyMMddHHmmss");
    }

    /** To the millisecond: yyyyMMddHHmmssSSS */
    public static String formatDate4Persion(Date date) {
        return formatDate(date, "yyyyMMddHHmmssSSS");
    }
}
