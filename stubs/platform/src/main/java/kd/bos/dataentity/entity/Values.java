// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.Temporal;
import java.util.Date;

/** Conversions and comparisons of stored field values (strings, numbers, dates). */
public final class Values {
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] DATE_FORMATS = {DATE_TIME, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd"};

    private Values() {
    }

    public static String text(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Date || v instanceof Temporal) {
            return new SimpleDateFormat(DATE_TIME).format(new Date(millis(v)));
        }
        return v.toString();
    }

    static BigDecimal decimal(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Long millis(Object v) {
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof LocalDateTime) {
            return ((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        if (v instanceof LocalDate) {
            return ((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        if (v == null || v instanceof Number) {
            return null;
        }
        String s = v.toString().trim();
        for (String f : DATE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(f);
            format.setLenient(false);
            try {
                if (s.length() == f.replace("'", "").length()) {
                    return format.parse(s).getTime();
                }
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    private static boolean isDate(Object v) {
        return v instanceof Date || v instanceof LocalDateTime || v instanceof LocalDate;
    }

    /** Compares two non-null values: as dates if one is a date, as numbers if one is a number, else as text. */
    public static int compare(Object a, Object b) {
        if (isDate(a) || isDate(b)) {
            Long ma = millis(a);
            Long mb = millis(b);
            if (ma != null && mb != null) {
                return Long.compare(ma, mb);
            }
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal da = decimal(a);
            BigDecimal db = decimal(b);
            if (da != null && db != null) {
                return da.compareTo(db);
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        return text(a).compareTo(text(b));
    }

    private static boolean bool(Object v) {
        String s = text(v).trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }
}
