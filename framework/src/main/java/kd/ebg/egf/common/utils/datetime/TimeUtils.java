package kd.ebg.egf.common.utils.datetime;

import java.util.Date;

/**
 * Comparison of two moments.
 */
public class TimeUtils {

    /**
     * True when date is on a later day than other, or on the same day at a later time (to the
     * second), i.e. when a booking at date still lies ahead of other.
     */
    public boolean TimeAfter(Date date, Date other) {
        return date.getTime() / 1000 > other.getTime() / 1000;
    }
}
