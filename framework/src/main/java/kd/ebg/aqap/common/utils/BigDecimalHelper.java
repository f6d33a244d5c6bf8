package kd.ebg.aqap.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount arithmetic.
 */
public class BigDecimalHelper {

    public static final BigDecimal ZERO = BigDecimal.ZERO;

    private BigDecimalHelper() {
    }

    /** Sum; a null operand counts as zero. */
    public static BigDecimal add(BigDecimal a, BigDecimal b) {
        return (a == null ? BigDecimal.ZERO : a).add(b == null ? BigDecimal.ZERO : b);
    }

    /** Sum of two amounts given as text (trimmed); bad text throws NumberFormatException. */
    public static BigDecimal add(String a, String b) {
        return add(new BigDecimal(a.trim()), new BigDecimal(b.trim()));
    }

    /** a / b rounded half-up to 2 decimals. */
    public static BigDecimal div(BigDecimal a, BigDecimal b) {
        return a.divide(b, 2, RoundingMode.HALF_UP);
    }

    /** The amount as plain text with 2 decimals, rounded half-up: 12.5 gives "12.50". */
    public static String plain2(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
