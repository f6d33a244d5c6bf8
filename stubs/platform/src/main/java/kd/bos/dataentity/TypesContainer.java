// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One instance per class name, made with the class's no-arg constructor. */
public final class TypesContainer {
    private static final Map<String, Object> SINGLETONS = new ConcurrentHashMap<>();

    private TypesContainer() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getOrRegisterSingletonInstance(String className) {
        Object instance = SINGLETONS.get(className);
        if (instance == null) {
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                Class<?> type = Class.forName(className, true,
                        loader != null ? loader : TypesContainer.class.getClassLoader());
                Object created = type.getDeclaredConstructor().newInstance();
                Object prior = SINGLETONS.putIfAbsent(className, created);
                instance = prior != null ? prior : created;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create an instance of " + className, e);
            }
        }
        return (T) instance;
    }
}
