/*
 * Scanning is lazy: the first lookup runs scan under a lock and publishes the result through a
 * volatile field, and every later lookup reuses that map, so classes added to the class path
 * afterwards are not seen. Each class found is created with its no-argument constructor and
 * wrapped in a BankVersion, which reads the whole registration at once.
 */
package kd.ebg.aqap.common.framework.frame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * The registered banks: every BankMetaDataCollector implementation under kd.ebg.aqap.banks, found
 * once and kept by bank version id. A registration that cannot be read is logged and left out.
 */
public class BankBundleManager {

    /**
     * Only classes in this package or below it are scanned.
     */
    public static final String BANKS_PACKAGE = "kd.ebg.aqap.banks";

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BankBundleManager.class);

    private static final BankBundleManager INSTANCE = new BankBundleManager();

    private volatile Map<String, BankVersion> banks;

    private BankBundleManager() {
    }

    public static BankBundleManager getInstance() {
        return INSTANCE;
    }

    /**
     * The registration of the bank version, or null when no bank registers it.
     */
    public BankMetaDataCollector getBankMetaDataCollectorImpl(String bankVersionId) {
        // Triggers the one-time scan on first use.
        BankVersion bank = getBankVersionInfo(bankVersionId);
        return bank == null ? null : bank.getCollector();
    }

    /**
     * What is known of the bank version, or null when no bank registers it.
     */
    public BankVersion getBankVersionInfo(String bankVersionId) {
        // A null id returns null without starting the scan.
        if (bankVersionId == null) {
            return null;
        }
        return banks().get(bankVersionId);
    }

    public Collection<BankVersion> getAllBankVersions() {
        // A read-only view of the values, in the order the scan added them.
        return Collections.unmodifiableCollection(banks().values());
    }

    private Map<String, BankVersion> banks() {
        // Local copy so the volatile field is read once on the fast path.
        Map<String, BankVersion> result = banks;
        if (result == null) {
            synchronized (this) {
                result = banks;
                if (result == null) {
                    result = scan();
                    banks = result;
                }
            }
        }
        return result;
    }

    private static Map<String, BankVersion> scan() {
        // false turns off Spring's default component filters, so only the assignable-type filter
        // below decides; Spring's scanner also keeps only concrete, independent classes, so
        // abstract templates are not candidates.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AssignableTypeFilter(BankMetaDataCollector.class));
        // Loads classes with the calling thread's context class loader when there is one,
        // otherwise with the loader of this class.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = BankBundleManager.class.getClassLoader();
        }
        // Keeps insertion order, so getAllBankVersions lists banks in the order the scanner found
        // them.
        Map<String, BankVersion> result = new LinkedHashMap<>(64);
        for (BeanDefinition definition : new ArrayList<>(provider.findCandidateComponents(BANKS_PACKAGE))) {
            try {
                Class<?> clazz = Class.forName(definition.getBeanClassName(), true, loader);
                BankMetaDataCollector collector = (BankMetaDataCollector) clazz.getDeclaredConstructor().newInstance();
                // Building a BankVersion calls every registration method, so an exception from any
                // of them lands in the catch below and the bank is left out.
                BankVersion bank = new BankVersion(collector);
                String id = bank.getBankVersionID();
                if (id == null) {
                    logger.error("银行注册类{}未给出银行版本", definition.getBeanClassName());
                } else if (result.containsKey(id)) {
                    logger.error("银行版本{}重复注册:{}", id, definition.getBeanClassName());
                } else {
                    result.put(id, bank);
                }
            } catch (Throwable e) {
                logger.error("银行注册类" + definition.getBeanClassName() + "加载失败", e);
            }
        }
        return result;
    }
}
