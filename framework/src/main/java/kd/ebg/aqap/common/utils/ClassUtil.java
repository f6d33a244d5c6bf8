package kd.ebg.aqap.common.utils;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Class loading by name.
 */
public class ClassUtil {

    private ClassUtil() {
    }

    /** The named class, through the thread's context class loader (or this class's loader). */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> loadClass(String className) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ClassUtil.class.getClassLoader();
        }
        try {
            return (Class<T>) Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            throw EBExceiptionUtil.serviceException("Class not found: " + className, e);
        }
    }
}
