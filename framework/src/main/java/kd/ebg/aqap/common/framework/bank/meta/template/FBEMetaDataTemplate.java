/*
 * Registration is lazy: each public getter that needs the bank's values first calls init, which
 * runs baseConfigInit and then metaDataInit once per instance, so the subclass's setters fill the
 * fields those getters read. getBankLoginConfig strings seven item lists together in a fixed order
 * and skips null ones. Subclasses add items by overriding the empty hooks, and may replace
 * getBankFrontConfig as the SFTP template does. FrontConfigBuilder changes the texts of the
 * address and port items, and the setters change the values those items are given.
 */
package kd.ebg.aqap.common.framework.bank.meta.template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.properties.BankPropertyFunItem;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * Registration of a bank reached through a front machine: metaDataInit names the bank,
 * baseConfigInit gives the front machine's defaults (host, port, protocol, charset, time-out in
 * minutes), and the login configuration is the front machine's items followed by the bank's own.
 */
public abstract class FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Resource name given, with a key, to every default multilingual text built in this class.
     */
    private static final String RES = "ebg-aqap-framework";

    private String bankName;
    private String bankShortName;
    private String bankVersionID;
    private String bankVersionName;
    private String description;
    private List<String> keyNames = new ArrayList<>(0);
    /**
     * The front machine's defaults, for the bank's own login items.
     */
    protected String host = "";
    /**
     * Zero or below means no port is known; the exchangePort item then gets an empty default
     * instead of a number.
     */
    protected int port;
    protected String protocol = "HTTP";
    protected boolean isProtocolReadonly;
    protected String charset = "UTF-8";
    /**
     * Minutes; shown as the timeout item's default, so 3 appears there as "3".
     */
    protected int timeout = 3;
    private String uri;
    private boolean concurrentCountReadonly = true;
    /**
     * These four texts stay null until FrontConfigBuilder.build sets them; while null, the getters
     * fall back to the built-in texts.
     */
    private MultiLangEnumBridge ipName;
    private MultiLangEnumBridge ipDesc;
    private MultiLangEnumBridge portName;
    private MultiLangEnumBridge portDesc;
    /**
     * Volatile so that a thread seeing true in init's unlocked check also sees the fields the two
     * init hooks wrote.
     */
    private volatile boolean initialized;

    /**
     * Names the bank: version id, names, description and key names.
     */
    public abstract void metaDataInit();

    /**
     * Sets the front machine's defaults; the template's are HTTP, UTF-8 and three minutes.
     */
    public void baseConfigInit() {
    }

    /**
     * Double-checked: the unlocked read skips the lock once the flag is set, and the locked read
     * stops two threads from both running the hooks. baseConfigInit runs first, so a field that
     * metaDataInit also sets keeps metaDataInit's value. The flag is set only after both hooks
     * return, so if either throws, the next getter call runs both again.
     */
    protected void init() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    baseConfigInit();
                    metaDataInit();
                    initialized = true;
                }
            }
        }
    }

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // A new info object is built on each call from the current fields, so a setter called
        // after init shows in the next call; a null keyNames becomes an empty list inside the info
        // builder.
        init();
        return BankVersionMetaInfo.builder()
                .bankName(bankName)
                .bankShortName(bankShortName)
                .bankVersionID(bankVersionID)
                .bankVersionName(bankVersionName)
                .description(description)
                .keyNames(keyNames)
                .build();
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        init();
        // The order is fixed: front items, basic supplement, front proxy, the bank's own items,
        // extra, PGP and receipt base; a hook that returns null just adds nothing.
        List<BankLoginConfig> configs = new ArrayList<>(16);
        addAll(configs, getBankFrontConfig());
        addAll(configs, getBasicConfigSupplement());
        addAll(configs, getFrontProxyConfig());
        addAll(configs, getBankLoginBanksConfig());
        addAll(configs, getBankLoginExtraConfig());
        addAll(configs, getPgpConfigSupplement());
        addAll(configs, getBankLoginReceiptBaseConfig());
        return configs;
    }

    private static void addAll(List<BankLoginConfig> configs, List<BankLoginConfig> more) {
        if (more != null) {
            configs.addAll(more);
        }
    }

    /**
     * The front machine's items: address, port, protocol, charset and time-out.
     */
    public List<BankLoginConfig> getBankFrontConfig() {
        // Called here as well because this method is public and may be asked for directly, not
        // only through getBankLoginConfig.
        init();
        List<BankLoginConfig> configs = new ArrayList<>(5);
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("ip", getMlIpName(), getMlIpDesc(), host, false, false));
        // Example: port 0 gives an empty default and port 8080 gives "8080"; the item is marked as
        // an integer port either way.
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("exchangePort",
                portName == null ? new MultiLangEnumBridge("前置机端口号", "FBEMetaDataTemplate_2", RES) : portName,
                portDesc == null ? new MultiLangEnumBridge("银行前置机的端口号", "FBEMetaDataTemplate_7", RES) : portDesc,
                port <= 0 ? "" : String.valueOf(port), false, false).set2IntegerPort());
        // Editable unless a subclass sets isProtocolReadonly to true.
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("exchangeProtocol", getMlExProtocolName(), protocol,
                isProtocolReadonly, false));
        // The URI item is added only after setUri has given a non-null value; otherwise there are
        // five front items.
        if (uri != null) {
            configs.add(BankLoginConfigUtil.getMlBankLoginConfig("exchangeUri",
                    new MultiLangEnumBridge("访问的URI", "FBEMetaDataTemplate_3", RES), uri, false, true));
        }
        // The charset is shown as a read-only item.
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("charset",
                new MultiLangEnumBridge("字符集", "FBEMetaDataTemplate_4", RES), charset).set2ReadOnly());
        // The time-out item is marked as an integer and carries the current minutes as its
        // default.
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("timeout",
                new MultiLangEnumBridge("超时设置(单位：分钟)", "FBEMetaDataTemplate_5", RES), String.valueOf(timeout),
                false, false).set2Integer());
        return configs;
    }

    /**
     * This and the five hooks after it each return a new empty list, so a bank overrides only
     * those it needs; getBankLoginConfig decides where each list lands in the result.
     */
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return new ArrayList<>(0);
    }

    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return new ArrayList<>(0);
    }

    public List<BankLoginConfig> getFrontProxyConfig() {
        return new ArrayList<>(0);
    }

    public List<BankLoginConfig> getBasicConfigSupplement() {
        return new ArrayList<>(0);
    }

    public List<BankLoginConfig> getPgpConfigSupplement() {
        return new ArrayList<>(0);
    }

    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return new ArrayList<>(0);
    }

    /**
     * Unless a subclass overrides these, the registration lists no sequence creators, detail
     * number rules, unique rule or property function items, and showInJdy is false.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return new ArrayList<>(0);
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return new ArrayList<>(0);
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        return new HashMap<>(0);
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        return new HashMap<>(0);
    }

    @Override
    public List<BankPropertyFunItem> getBankPropertyFunItems() {
        return new ArrayList<>(0);
    }

    @Override
    public boolean showInJdy() {
        return false;
    }

    /**
     * Falls back to the built-in text whenever FrontConfigBuilder has not set one; the fallback
     * bridge is made anew on each call.
     */
    protected MultiLangEnumBridge getMlIpName() {
        return ipName == null ? new MultiLangEnumBridge("前置机IP地址", "FBEMetaDataTemplate_0", RES) : ipName;
    }

    protected MultiLangEnumBridge getMlIpDesc() {
        return ipDesc == null ? new MultiLangEnumBridge("银行前置机的IP地址", "FBEMetaDataTemplate_1", RES) : ipDesc;
    }

    /**
     * Lets a bank give the front machine's address and port items its own texts.
     */
    protected FrontConfigBuilder builder() {
        return new FrontConfigBuilder();
    }

    /**
     * Inner, non-static class, so build writes the enclosing template's text fields. Nothing
     * changes until build is called, and only item lists built after that carry the new texts.
     */
    public class FrontConfigBuilder {

        private MultiLangEnumBridge builtIpName;
        private MultiLangEnumBridge builtIpDesc;
        private MultiLangEnumBridge builtPortName;
        private MultiLangEnumBridge builtPortDesc;

        public FrontConfigBuilder ipName(MultiLangEnumBridge text) {
            builtIpName = text;
            return this;
        }

        /**
         * The String forms wrap the text in a bridge with an empty key and an empty resource name.
         */
        public FrontConfigBuilder ipName(String text) {
            return ipName(new MultiLangEnumBridge(text, "", ""));
        }

        public FrontConfigBuilder ipDesc(MultiLangEnumBridge text) {
            builtIpDesc = text;
            return this;
        }

        public FrontConfigBuilder ipDesc(String text) {
            return ipDesc(new MultiLangEnumBridge(text, "", ""));
        }

        public FrontConfigBuilder portName(MultiLangEnumBridge text) {
            builtPortName = text;
            return this;
        }

        public FrontConfigBuilder portName(String text) {
            return portName(new MultiLangEnumBridge(text, "", ""));
        }

        public FrontConfigBuilder portDesc(MultiLangEnumBridge text) {
            builtPortDesc = text;
            return this;
        }

        public FrontConfigBuilder portDesc(String text) {
            return portDesc(new MultiLangEnumBridge(text, "", ""));
        }

        /**
         * Applies the texts given.
         */
        public void build() {
            // Only texts given to this builder replace the current ones; a text set earlier is
            // kept when this builder leaves it null.
            if (builtIpName != null) {
                ipName = builtIpName;
            }
            if (builtIpDesc != null) {
                ipDesc = builtIpDesc;
            }
            if (builtPortName != null) {
                portName = builtPortName;
            }
            if (builtPortDesc != null) {
                portDesc = builtPortDesc;
            }
        }
    }

    /**
     * Unlike the address and port texts, this one cannot be replaced through FrontConfigBuilder,
     * only by overriding this method.
     */
    protected MultiLangEnumBridge getMlExProtocolName() {
        return new MultiLangEnumBridge("通讯协议", "FBEMetaDataTemplate_6", RES);
    }

    /**
     * Plain text of the current address item name, whether built-in or replaced.
     */
    protected String getIpName() {
        return getMlIpName().getDescription();
    }

    protected String getIpDesc() {
        return getMlIpDesc().getDescription();
    }

    /**
     * The setters only store values; the getters read the fields on each call, so a value set
     * after init shows in their later results.
     */
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A null given here reaches getBankVersionMetaInfo's result as an empty list, because the info
     * builder replaces null.
     */
    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }

    /**
     * Default of the ip item in the front items; empty until set.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Stored as the exchangeProtocol item's default; HTTP until set.
     */
    public void setExchangeProtocol(String exchangeProtocol) {
        this.protocol = exchangeProtocol;
    }

    public void setCharSet(String charSet) {
        this.charset = charSet;
    }

    /**
     * Minutes, matching the unit named in the timeout item's text.
     */
    public void setTimeOut(int timeOut) {
        this.timeout = timeOut;
    }

    public void setConcurrentCountReadonly(boolean concurrentCountReadonly) {
        this.concurrentCountReadonly = concurrentCountReadonly;
    }

    public boolean isConcurrentCountReadonly() {
        return concurrentCountReadonly;
    }
}
