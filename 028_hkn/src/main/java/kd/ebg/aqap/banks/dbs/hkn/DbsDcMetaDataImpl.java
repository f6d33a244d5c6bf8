/*
 * Describes this bank version to the framework: connection defaults, bank identity, the login and
 * proxy settings a user fills in, and the service classes that handle balance, statement, payment
 * and payment-status work. The string constants are the keys under which those settings are
 * stored, so code that reads the values back must use the same strings. getBankLoginConfig starts
 * from the inherited settings list, replaces the generic PGP entries with this bank's three PGP
 * entries, and returns the merged list. getPropertyConfig links the per-account settings in
 * BankBusinessConfig to this metadata.
 */
package kd.ebg.aqap.banks.dbs.hkn;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.hkn.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.dbs.hkn.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.dbs.hkn.services.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.dbs.hkn.services.payment.inner.ACTPayImpl;
import kd.ebg.aqap.banks.dbs.hkn.services.payment.outer.RTGSPayment;
import kd.ebg.aqap.banks.dbs.hkn.services.payment.oversea.TTPayImpl;
import kd.ebg.aqap.banks.dbs.hkn.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class DbsDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Keys for the SWIFT BIC entry and the three PGP entries built in getBankPGPConfig.
     */
    public static final String swiftBic = "swiftBic";
    public static final String dbsPgpPubKey = "dbs_pgp_pub_key";
    public static final String customPgpPriKey = "custom_pgp_pri_key";
    public static final String customPgpPriKeyPd = "customPgpPriKeyPd";

    /**
     * Keys of the API path settings built in getBankLoginBanksConfig, each of which is given a
     * default path there.
     */
    public static final String balanceUri = "balanceUri";
    public static final String todayDetailUri = "todayDetailUri";
    public static final String hisDetailUri = "hisDetailUri";
    public static final String payUri = "payUri";
    public static final String queryPayUri = "queryPayUri";

    /**
     * Key of the payment-status sync mode, whose stored value is push or pull (see
     * getBasicConfigSupplement).
     */
    public static final String queryType = "queryType";

    /**
     * Sets HTTPS to the bank's API host on port 443 with UTF-8; the builder call attaches
     * multilingual labels to the host and port fields.
     */
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTPS");
        setTimeOut(3);
        setCharSet("UTF-8");
        setHost("enterprise-api.dbs.com");
        setPort(443);
        builder().ipName(new MultiLangEnumBridge("API接口的IP或域名",
                "DbsDcMetaDataImpl_0", "ebg-aqap-banks-dbs-hkn"))
                .portName(new MultiLangEnumBridge("API接口的端口号",
                        "DbsDcMetaDataImpl_1", "ebg-aqap-banks-dbs-hkn")).build();
    }


    /**
     * Adds one choice setting. The first label (bank push, with an active request if nothing
     * arrives in time) pairs with the stored value push, and the second (active request) pairs
     * with pull. push is the default.
     */
    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(queryType,
                        new MultiLangEnumBridge("同步付款状态接口方式",
                                "DbsDcMetaDataImpl_2", "ebg-aqap-banks-dbs-hkn"),
                        new MultiLangEnumBridge("银行推送,如超时未推送则主动请求/主动请求",
                                "DbsDcMetaDataImpl_3", "ebg-aqap-banks-dbs-hkn"),
                        Lists.newArrayList(
                                new MultiLangEnumBridge("银行推送,如超时未推送则主动请求",
                                        "DbsDcMetaDataImpl_4", "ebg-aqap-banks-dbs-hkn"),
                                new MultiLangEnumBridge("主动请求",
                                        "DbsDcMetaDataImpl_5", "ebg-aqap-banks-dbs-hkn")
                        ),
                        Lists.newArrayList("push", "pull"), "push", false, false, false)
        );
    }

    /**
     * The version ID and short name match Constant and BankBusinessConfig, and the key-name list
     * is left empty.
     */
    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("星展银行", "DbsDcMetaDataImpl_6", "ebg-aqap-banks-dbs-hkn", new Object[0]));
        setBankVersionID("DBS_HKN");
        setBankShortName("DBC");
        setBankVersionName(ResManager.loadKDString("星展银行（中国香港）直联版", "DbsDcMetaDataImpl_7", "ebg-aqap-banks-dbs-hkn", new Object[0]));
        setDescription(ResManager.loadKDString("星展银行（中国香港）直联版", "DbsDcMetaDataImpl_7", "ebg-aqap-banks-dbs-hkn", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }


    /**
     * Two settings for a proxy service that the labels describe as needed for payment-status
     * queries. Both default to empty, and the port must be an integer no larger than 65535, the
     * highest TCP port.
     */
    public List<BankLoginConfig> getFrontProxyConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("front_proxy_ip",
                        new MultiLangEnumBridge("金蝶代理服务IP地址",
                                "DbsDcMetaDataImpl_8", "ebg-aqap-banks-dbs-hkn"),
                        new MultiLangEnumBridge("金蝶代理服务所在IP，查询付款状态所需,由金蝶方提供部署程序",
                                "DbsDcMetaDataImpl_9", "ebg-aqap-banks-dbs-hkn"),
                        "", false, true),
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",
                        new MultiLangEnumBridge("金蝶代理服务端口号",
                                "DbsDcMetaDataImpl_10", "ebg-aqap-banks-dbs-hkn"),
                        new MultiLangEnumBridge("代理程序的服务端口，查询付款状态所需,由金蝶方提供部署程序",
                                "DbsDcMetaDataImpl_11", "ebg-aqap-banks-dbs-hkn"), "", false, true).
                        set2Integer().set2MaxValueNum(65535)
        );
    }

    /**
     * 银企互联登录报文层面信息
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Six settings in order: SWIFT BIC with no default, then the balance, intraday statement,
        // end-of-day statement, payment-status and payment paths, each with its default API path.
        List<BankLoginConfig> basicConfigs = Lists.newArrayList(

                BankLoginConfigUtil.getMlBankLoginConfig(swiftBic,
                        new MultiLangEnumBridge("SWIFT BIC CODE（银行提供）",
                                "DbsDcMetaDataImpl_12", "ebg-aqap-banks-dbs-hkn"),
                        new MultiLangEnumBridge("SWIFT BIC CODE（银行提供）",
                                "DbsDcMetaDataImpl_12", "ebg-aqap-banks-dbs-hkn"),
                        "",
                        false, false),

                BankLoginConfigUtil.getMlBankLoginConfig(balanceUri,
                        new MultiLangEnumBridge("API接口查询余额的地址URL",
                                "DbsDcMetaDataImpl_13", "ebg-aqap-banks-dbs-hkn"),
                        new MultiLangEnumBridge("API接口查询余额的地址URL",
                                "DbsDcMetaDataImpl_13", "ebg-aqap-banks-dbs-hkn"),
                        "/api/rg/account/v4/enquiry/balance",
                        false, false),

                BankLoginConfigUtil.getMlBankLoginConfig(todayDetailUri,
                        new MultiLangEnumBridge("API接口查询当日明细的地址URL",
                                "DbsDcMetaDataImpl_14", "ebg-aqap-banks-dbs-hkn"),
                        new MultiLangEnumBridge("API接口查询当日明细的地址URL",
                                "DbsDcMetaDataImpl_14", "ebg-aqap-banks-dbs-hkn"),
                        "/api/rg/account/v4/bankstatement/intraday",
                        false, false),

                BankLoginConfigUtil.getMlBankLoginConfig(hisDetailUri,
                        new MultiLangEnumBridge("API接口查询历史明细的地址URL",
                                "DbsDcMetaDataImpl_15", "ebg-aqap-banks-dbs-hkn"),
                        new MultiLangEnumBridge("API接口查询历史明细的地址URL",
                                "DbsDcMetaDataImpl_15", "ebg-aqap-banks-dbs-hkn"),
                        "/api/rg/account/v4/bankstatement/eod",
                        false, false),

                BankLoginConfigUtil.getMlBankLoginConfig(queryPayUri,
                        new MultiLangEnumBridge("API接口同步付款状态接口的地址URL",
                                "DbsDcMetaDataImpl_16", "ebg-aqap-banks-dbs-hkn"),
                        new MultiLangEnumBridge("API接口同步付款状态接口的地址URL",
                                "DbsDcMetaDataImpl_16", "ebg-aqap-banks-dbs-hkn"),
                        "/api/rg/remittance/v4/enquiry/transactionstatus",
                        false, false),

                BankLoginConfigUtil.getMlBankLoginConfig(payUri,
                        new MultiLangEnumBridge("API接口(ACT/TT/CHATS)付款接口的地址URL",
                                "DbsDcMetaDataImpl_17", "ebg-aqap-banks-dbs-hkn"),
                        new MultiLangEnumBridge("API接口(ACT/TT/CHATS)付款接口的地址URL",
                                "DbsDcMetaDataImpl_17", "ebg-aqap-banks-dbs-hkn"),
                        "/api/hk/remittance/v4/payment/transaction",
                        false, false)
        );
        // All six entries get the same 256-character limit.
        basicConfigs.forEach(bankLoginConfig -> bankLoginConfig.setMaxLength(256));
        return basicConfigs;
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        // Drops every inherited entry typed PGP_CONFIG; without this filter, the generic PGP
        // settings and this bank's own would both be in the returned list.
        loginConfigs = loginConfigs.stream().filter(l -> !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType())).collect(Collectors.toList());
        // Tags each of this bank's PGP entries with the PGP_CONFIG type so they carry the same
        // type as the entries they replace. They are appended after the remaining inherited
        // entries.
        List<BankLoginConfig> configs = getBankPGPConfig().stream().map(b -> {
            b.setType(MetaDataConfigType.PGP_CONFIG.getName());
            return b;
        }).collect(Collectors.toList());
        loginConfigs.addAll(configs);
        return loginConfigs;
    }


    /**
     * Builds the bank's PGP public key and the customer's private key as upload fields and the
     * private key's password as a password field, all empty by default. The descriptions say the
     * customer's public key goes to the bank, and the uploaded private key and its password must
     * belong together.
     */
    private List<BankLoginConfig> getBankPGPConfig() {
        BankLoginConfig pgpPubKey = BankLoginConfigUtil.getMlBankLoginConfig(dbsPgpPubKey,
                new MultiLangEnumBridge("PGP公钥", "DbsDcMetaDataImpl_18", "ebg-aqap-banks-dbs-hkn"),
                "",
                false,
                false,
                "upload");
        pgpPubKey.setMlDesc(new MultiLangEnumBridge("星展银行PGP公钥，由银行提供",
                "DbsDcMetaDataImpl_19", "ebg-aqap-banks-dbs-hkn"));
        BankLoginConfig pgpPriKey = BankLoginConfigUtil.getMlBankLoginConfig(customPgpPriKey,
                new MultiLangEnumBridge("客户PGP私钥", "DbsDcMetaDataImpl_20", "ebg-aqap-banks-dbs-hkn"),
                "",
                false,
                false,
                "upload");
        pgpPriKey.setMlDesc(new MultiLangEnumBridge("通过工具生成PGP证书，公钥提供给银行，私钥在这里上传；与私钥密码需配套。",
                "DbsDcMetaDataImpl_21", "ebg-aqap-banks-dbs-hkn"));
        BankLoginConfig pgpPriKeyPd = BankLoginConfigUtil.getMlBankLoginConfig(customPgpPriKeyPd,
                new MultiLangEnumBridge("客户PGP私钥密码", "DbsDcMetaDataImpl_22", "ebg-aqap-banks-dbs-hkn"),
                "",
                false,
                false,
                "password");
        pgpPriKeyPd.setMlDesc(new MultiLangEnumBridge("通过工具生成的PGP证书的私钥密码",
                "DbsDcMetaDataImpl_23", "ebg-aqap-banks-dbs-hkn"));
        return Lists.newArrayList(pgpPubKey, pgpPriKey, pgpPriKeyPd);
    }

    /**
     * Seven service classes: today's balance, intraday and historical statements, three payment
     * kinds and the payment-status query. The unchecked suppression covers building a generic list
     * from Class objects of differing types.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {

        return Lists.newArrayList(
                TodayBalanceImpl.class,
                TodayDetailImpl.class,
                HisDetailImpl.class,
                ACTPayImpl.class,
                RTGSPayment.class,
                TTPayImpl.class,
                QueryPayImpl.class
        );
    }

    /**
     * Both sequence-ID creator lists are empty, so no bank-specific batch or detail sequence
     * generator is registered.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Returns a new BankBusinessConfig on each call.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Reports to the framework that statement details may come in more than one currency.
     */
    @Override
    public boolean isDetailSupportMultiCurrency() {
        return true;
    }
}
