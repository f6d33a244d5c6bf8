package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Parses stored date-time text.
 */
public class DTFactoryUtil {

    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private DTFactoryUtil() {
    }

    /**
     * Text in yyyy-MM-dd HH:mm:ss, yyyy-MM-ddTHH:mm:ss (fractions allowed), yyyyMMddHHmmss or a
     * bare date (yyyy-MM-dd / yyyyMMdd, giving midnight). Null or blank gives null.
     */
    public static LocalDateTime parseDateTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String s = text.trim();
        if (s.length() == 8 && s.chars().allMatch(Character::isDigit)) {
            return LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay();
        }
        if (s.chars().allMatch(Character::isDigit)) {
            return LocalDateTime.parse(s, COMPACT);
        }
        if (s.length() == 10) {
            return LocalDate.parse(s).atStartOfDay();
        }
        return LocalDateTime.parse(s.replace(' ', 'T'));
    }
}
