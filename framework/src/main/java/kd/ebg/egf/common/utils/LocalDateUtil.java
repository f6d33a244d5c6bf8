package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

/**
 * java.time formatting and parsing of bank dates.
 */
public class LocalDateUtil {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    private LocalDateUtil() {
    }

    /** yyyyMMdd */
    public static String formatDate(LocalDate date) {
        return date.format(DATE);
    }

    /** The date part, yyyyMMdd */
    public static String formatDate(LocalDateTime dateTime) {
        return dateTime.format(DATE);
    }

    public static String formatDate(TemporalAccessor date, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(date);
    }

    public static String formatLocalDateTime(LocalDateTime dateTime, String pattern) {
        return dateTime.format(DateTimeFormatter.ofPattern(pattern));
    }

    /** A date in yyyyMMdd, yyyy-MM-dd or yyyy/MM/dd. */
    public static LocalDate parserDate(String text) {
        String digits = text.trim().replace("-", "").replace("/", "");
        return LocalDate.parse(digits, DATE);
    }

    /** A date and time in yyyyMMddHHmmss, or with separators (yyyy-MM-dd HH:mm:ss, yyyy-MM-ddTHH:mm:ss). */
    public static LocalDateTime parseDateTime(String text) {
        return DTFactoryUtil.parseDateTime(text);
    }
}
