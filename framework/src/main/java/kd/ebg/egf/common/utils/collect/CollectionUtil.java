/*
 * Collection emptiness checks in which null counts as empty.
 */
package kd.ebg.egf.common.utils.collect;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        // Negation of isEmpty, so a null collection gives false.
        return !isEmpty(collection);
    }
}
