/*
 * The constructor asks the registration once for its meta info, service classes, sequence
 * creators, login items and property config and keeps the answers, so those registration methods
 * are not asked again; the oversea handlers are the exception and are asked for on each call. A
 * list that comes back null is kept as an empty list, so the list getters never return null; meta
 * info and property config are kept as returned. getDefaultValue searches the kept login items
 * first and then the property items.
 */
package kd.ebg.aqap.common.framework.frame;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.bank.meta.template.SFTPMetaDataTemplate;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * What the gateway knows of one registered bank version: its registration and what the
 * registration lists.
 */
public class BankVersion {

    private final BankMetaDataCollector collector;
    private final BankVersionMetaInfo metaInfo;
    private final List<Class<? extends IBankService>> bizImplClasses;
    private final List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses;
    private final List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses;
    private final List<BankLoginConfig> bankLoginConfigs;
    private final BankPropertyConfig propertyConfig;

    /**
     * Any exception a registration method throws passes out of here; BankBundleManager's scan
     * catches it and leaves the bank out.
     */
    BankVersion(BankMetaDataCollector collector) {
        this.collector = collector;
        this.metaInfo = collector.getBankVersionMetaInfo();
        this.bizImplClasses = orEmpty(collector.getBizImplClasses());
        this.batchSeqIDClasses = orEmpty(collector.getBatchSeqIDClasses());
        this.detailSeqIDClasses = orEmpty(collector.getDetailSeqIDClasses());
        this.bankLoginConfigs = orEmpty(collector.getBankLoginConfig());
        this.propertyConfig = collector.getPropertyConfig();
    }

    /**
     * Returns the given list itself when it is not null, not a copy.
     */
    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<>(0) : list;
    }

    public String getBankVersionID() {
        return metaInfo.getBankVersionID();
    }

    public BankMetaDataCollector getCollector() {
        return collector;
    }

    public BankVersionMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public List<Class<? extends IBankService>> getBizImplClasses() {
        return bizImplClasses;
    }

    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return batchSeqIDClasses;
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return detailSeqIDClasses;
    }

    public List<BankLoginConfig> getBankLoginConfigs() {
        return bankLoginConfigs;
    }

    public BankPropertyConfig getPropertyConfig() {
        return propertyConfig;
    }

    public List<Class<? extends AbstractBizHandler>> getOverseaHandlerClasses() {
        // Not cached: the registration is asked on every call, and a null answer gives a new empty
        // list.
        return orEmpty(collector.getOverseaHandlerClasses());
    }

    /**
     * Whether the files fetched from the bank's SFTP folder are deleted there.
     */
    public boolean isNeedDeleteSftpFile() {
        // False for any registration that is not an SFTP template, without asking it anything.
        return collector instanceof SFTPMetaDataTemplate && ((SFTPMetaDataTemplate) collector).isNeedDeleteSftpFile();
    }

    /**
     * The registered default of a login item or property item; null when the bank registers no
     * such key.
     */
    public String getDefaultValue(String key) {
        // Login items are searched first, with the key compared ignoring case, so "TIMEOUT" finds
        // a front machine template's "timeout" item and returns its default, "3" unless changed;
        // the first match wins even when a property item has the same key.
        for (BankLoginConfig config : bankLoginConfigs) {
            if (key.equalsIgnoreCase(config.getKey())) {
                return config.getDefaultValue();
            }
        }
        // Only reached when no login item matched; a missing property config or item list ends in
        // null.
        if (propertyConfig != null) {
            List<PropertyConfigItem> items = propertyConfig.getAllPropertyConfigItems();
            if (items != null) {
                for (PropertyConfigItem item : items) {
                    if (item != null && key.equalsIgnoreCase(item.getKey())) {
                        List<String> defaults = item.getDefaultValues();
                        // A property item may hold several defaults; only the first is returned,
                        // and a null or empty list gives null.
                        return defaults == null || defaults.isEmpty() ? null : defaults.get(0);
                    }
                }
            }
        }
        return null;
    }
}
