package kd.ebg.aqap.banks.ceb.dc.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Dates and times of the local clock in the bank's message formats.
 */
public class DateHelper {

    /**
     * 当前日期 yyyyMMdd
     */
    public static String currentDate() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    /**
     * 当前时间 HHmmss
     */
    public static String currentTime() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
    }
}
