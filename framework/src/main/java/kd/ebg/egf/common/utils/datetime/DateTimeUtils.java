package kd.ebg.egf.common.utils.datetime;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * java.util.Date formatting and day comparison.
 */
public class DateTimeUtils {

    private DateTimeUtils() {
    }

    /** date in the SimpleDateFormat pattern. */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** yyyyMMdd */
    public static String formatDate(Date date) {
        return format(date, "yyyyMMdd");
    }

    /** HHmmss */
    public static String formatTime(Date date) {
        return format(date, "HHmmss");
    }

    /** True when the calendar day of date is after the calendar day of other. */
    public static boolean dayAfter(Date date, Date other) {
        return toLocalDate(date).isAfter(toLocalDate(other));
    }

    static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
