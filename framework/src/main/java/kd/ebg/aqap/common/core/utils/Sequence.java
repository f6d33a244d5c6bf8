/*
 * Each method hands straight back what the same-named static method of the egf Sequence class
 * returns; the class holds no state, and its private constructor keeps it from being created.
 */
package kd.ebg.aqap.common.core.utils;

/**
 * Serial numbers for bank messages; same numbers as {@link kd.ebg.egf.common.utils.Sequence}.
 */
public class Sequence {

    private Sequence() {
    }

    public static String genSequence() {
        return kd.ebg.egf.common.utils.Sequence.genSequence();
    }

    public static String gen16Sequence() {
        return kd.ebg.egf.common.utils.Sequence.gen16Sequence();
    }

    public static String gen18Sequence() {
        return kd.ebg.egf.common.utils.Sequence.gen18Sequence();
    }

    public static String gen8Sequence() {
        return kd.ebg.egf.common.utils.Sequence.gen8Sequence();
    }
}
