package kd.ebg.aqap.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code outside the Spring context its beans. Before the program's context is up (a job, a
 * test), or for a class the context does not hold, the bean is made once with its no-argument
 * constructor and kept.
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {

    private static volatile ApplicationContext applicationContext;

    private static final Map<Class<?>, Object> STANDALONE = new ConcurrentHashMap<>();

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        SpringContextUtil.applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        ApplicationContext context = applicationContext;
        if (context != null) {
            try {
                return context.getBean(clazz);
            } catch (NoSuchBeanDefinitionException e) {
                // a class the program's context does not scan: made as below
            }
        }
        return clazz.cast(STANDALONE.computeIfAbsent(clazz, SpringContextUtil::instantiate));
    }

    private static Object instantiate(Class<?> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no bean of " + clazz.getName(), e);
        }
    }
}
