package kd.ebg.aqap.common.framework.properties;

/**
 * A rule a configured value must keep.
 */
@FunctionalInterface
public interface PropertyChecker {

    /**
     * The reason the value is refused, or null when it is accepted.
     */
    String check(String value);
}
