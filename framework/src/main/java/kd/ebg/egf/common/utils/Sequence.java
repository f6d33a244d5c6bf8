package kd.ebg.egf.common.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serial numbers for bank messages, unique within this process: a time part and a counter.
 */
public class Sequence {

    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyMMddHHmmss");

    private static final AtomicLong COUNTER = new AtomicLong();

    /** Seeded with the seconds of the clock so a restart goes on above the numbers given before. */
    private static final AtomicLong SEQ8 = new AtomicLong(System.currentTimeMillis() / 1000 % 100_000_000L);

    private Sequence() {
    }

    /** 16 digits: yyMMddHHmmss and a 4-digit counter. */
    public static String genSequence() {
        return gen16Sequence();
    }

    /** 16 digits: yyMMddHHmmss and a 4-digit counter. */
    public static String gen16Sequence() {
        return LocalDateTime.now().format(SECONDS) + String.format("%04d", COUNTER.incrementAndGet() % 10_000);
    }

    /** 18 digits: yyMMddHHmmss and a 6-digit counter. */
    public static String gen18Sequence() {
        return LocalDateTime.now().format(SECONDS) + String.format("%06d", COUNTER.incrementAndGet() % 1_000_000);
    }

    /** 8 digits from a counter that starts at the clock's seconds and wraps at 10^8. */
    public static String gen8Sequence() {
        return String.format("%08d", SEQ8.incrementAndGet() % 100_000_000L);
    }
}
