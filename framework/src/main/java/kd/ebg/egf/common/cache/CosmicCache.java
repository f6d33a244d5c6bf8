package kd.ebg.egf.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The program's shared cache: text values by key, each with an expiry.
 */
public class CosmicCache {

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>(16);

    private CosmicCache() {
    }

    /**
     * Keeps the value unless a live value is kept for the key already.
     */
    public static void putIfAbsentWithExpire(String key, String value, long time, TimeUnit unit) {
        long expiresAt = System.currentTimeMillis() + unit.toMillis(time);
        CACHE.compute(key, (k, old) -> old != null && old.isLive() ? old : new Entry(value, expiresAt));
    }

    public static boolean contains(String key) {
        Entry entry = CACHE.get(key);
        if (entry != null && !entry.isLive()) {
            CACHE.remove(key, entry);
            return false;
        }
        return entry != null;
    }

    /**
     * The live value of the key, or null.
     */
    public static String get(String key) {
        Entry entry = CACHE.get(key);
        return entry != null && entry.isLive() ? entry.value : null;
    }

    private static final class Entry {
        private final String value;
        private final long expiresAt;

        private Entry(String value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }

        private boolean isLive() {
            return System.currentTimeMillis() < expiresAt;
        }
    }
}
