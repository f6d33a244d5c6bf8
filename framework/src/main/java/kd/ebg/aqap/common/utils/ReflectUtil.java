package kd.ebg.aqap.common.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.util.ClassUtils;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Reflection helpers.
 */
public class ReflectUtil {

    private ReflectUtil() {
    }

    /** A new object of the class through its no-argument constructor. */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw EBExceiptionUtil.serviceException("Cannot create " + clazz.getName() + ": " + e, e);
        }
    }

    /**
     * The concrete classes under the package (and its sub-packages) on the class path that extend
     * or implement type; the type itself is left out.
     */
    public static Set<Class<?>> getSubTypesOf(Class<?> type, String basePackage) {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AssignableTypeFilter(type));
        ClassLoader loader = ClassUtils.getDefaultClassLoader();
        Set<Class<?>> result = new LinkedHashSet<>();
        for (BeanDefinition definition : scanner.findCandidateComponents(basePackage)) {
            try {
                Class<?> c = ClassUtils.forName(definition.getBeanClassName(), loader);
                if (c != type) {
                    result.add(c);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                throw EBExceiptionUtil.serviceException("Cannot load " + definition.getBeanClassName(), e);
            }
        }
        return result;
    }
}
