/*
 * Formats and parses the yyyy-MM-dd dates used in the front's messages.
 */
package kd.ebg.aqap.banks.cmbc.dc.services;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Dates as the front writes them: yyyy-MM-dd.
 */
public class DateHelper {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private DateHelper() {
    }

    public static String formatDate(LocalDate date) {
        // A null date gives "", so a caller can always write the element.
        return date == null ? "" : date.format(DATE);
    }

    public static LocalDate parseDate(String text) {
        // A null or malformed text throws.
        return LocalDate.parse(text, DATE);
    }
}
