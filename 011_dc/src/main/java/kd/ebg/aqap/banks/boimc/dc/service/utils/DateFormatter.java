package kd.ebg.aqap.banks.boimc.dc.service.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Date texts of the bank's messages: timestamps yyyyMMddHHmmss and dates yyyyMMdd.
 */
public class DateFormatter {

    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    public static String format2DateTime(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).format(DATE_TIME);
    }

    /** A missing time (e.g. a payment never submitted) gives today's date. */
    public static String format2Date(LocalDateTime dateTime) {
        return (dateTime == null ? LocalDate.now() : dateTime.toLocalDate()).format(DATE);
    }

    public static String format2Date(LocalDate date) {
        return date.format(DATE);
    }

    public static String format2Date(Date date) {
        return date == null ? LocalDate.now().format(DATE) : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).format(DATE);
    }
}
