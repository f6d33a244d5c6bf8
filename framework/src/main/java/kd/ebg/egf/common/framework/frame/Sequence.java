package kd.ebg.egf.common.framework.frame;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serial numbers and per-length auto-increment numbers.
 */
public class Sequence {

    private static final Map<Integer, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    private Sequence() {
    }

    /** 18 digits, as {@link kd.ebg.egf.common.utils.Sequence#gen18Sequence()}. */
    public static String gen18Sequence() {
        return kd.ebg.egf.common.utils.Sequence.gen18Sequence();
    }

    /**
     * The next number of the counter for this length, 1, 2, ... zero-padded to length digits; after
     * 10^length - 1 it starts again at 1.
     */
    public static String getAutoincrementNumber(int length) {
        long max = (long) Math.pow(10, length) - 1;
        long value = COUNTERS.computeIfAbsent(length, k -> new AtomicLong())
                .updateAndGet(v -> v >= max ? 1 : v + 1);
        return String.format("%0" + length + "d", value);
    }

    /** The last tailLength digits of {@link #getAutoincrementNumber(int) getAutoincrementNumber(length)}. */
    public static String getAutoincrementNumber(int length, int tailLength) {
        String number = getAutoincrementNumber(length);
        return tailLength >= number.length() ? number : number.substring(number.length() - tailLength);
    }
}
