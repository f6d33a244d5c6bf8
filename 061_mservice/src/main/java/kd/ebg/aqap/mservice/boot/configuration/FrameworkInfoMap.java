package kd.ebg.aqap.mservice.boot.configuration;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The map that holds the framework info; readers may take it while a new one is built.
 */
public class FrameworkInfoMap<K, V> extends ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public FrameworkInfoMap(int initialCapacity) {
        super(initialCapacity);
    }
}
