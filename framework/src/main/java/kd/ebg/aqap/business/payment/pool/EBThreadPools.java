package kd.ebg.aqap.business.payment.pool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.threads.ThreadPool;

/**
 * The gateway's thread pools, one per customer and bank version, so that one bank's slow files
 * do not hold up another's.
 */
public class EBThreadPools {

    private static final int OVERSEA_THREADS = 2;

    private static final Map<String, ThreadPool> OVERSEA = new ConcurrentHashMap<>(8);

    private EBThreadPools() {
    }

    public static ThreadPool getOverseaThreadPool(String customId, String bankVersionId) {
        String name = "ebg-oversea-" + customId + "-" + bankVersionId;
        return OVERSEA.computeIfAbsent(name, k -> new ThreadPool(k, OVERSEA_THREADS));
    }
}
