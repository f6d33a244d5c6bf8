/*
 * Describes the DBS direct-connect bank version to the framework. It fixes the HTTPS host and port
 * and declares the login fields, each with a default API path. The payment paths vary with the
 * bank version ID in the current context. It replaces the framework's PGP fields with three of its
 * own, and lists the service classes and detail de-duplication fields.
 */
package kd.ebg.aqap.banks.dbs.dc;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.dc.services.DBSCheck;
import kd.ebg.aqap.banks.dbs.dc.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.dbs.dc.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.dbs.dc.services.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.dbs.dc.services.payment.inner.PayImpl;
import kd.ebg.aqap.banks.dbs.dc.services.payment.local.QueryFastPayImpl;
import kd.ebg.aqap.banks.dbs.dc.services.payment.outer.RTGSPayment;
import kd.ebg.aqap.banks.dbs.dc.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 星展银行（新加坡）直联版
 */
public class DbsDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * These names are the keys the bank fields are saved under. The three PGP names are declared
     * in getBankPGPConfig, and getBankLoginConfig tags them with the PGP config type.
     */
    public static final String swiftBic = "swiftBic";
    public static final String dbsPgpPubKey = "dbs_pgp_pub_key";
    public static final String customPgpPriKey = "custom_pgp_pri_key";
    public static final String customPgpPriKeyPd = "customPgpPriKeyPd";

    /**
     * These are keys for API paths. getBankLoginBanksConfig gives each one a default relative path
     * on the host set in baseConfigInit.
     */
    public static final String balanceUri = "balanceUri";
    public static final String todayDetailUri = "todayDetailUri";
    public static final String hisDetailUri = "hisDetailUri";
    public static final String payUri = "payUri";
    public static final String payFastUri = "payFastUri";
    public static final String queryPayUri = "queryPayUri";
    /**
     * This key holds the payment-status sync mode, which is either "push" or "pull".
     */
    public static final String queryType = "queryType";


    @Override
    public void baseConfigInit() {
        // The defaults are HTTPS on port 443 to the DBS enterprise API host, using UTF-8. The
        // builder only sets the display labels for the host and port fields.
        setExchangeProtocol("HTTPS");
        setTimeOut(3);
        setCharSet("UTF-8");
        setHost("enterprise-api.dbs.com");
        setPort(443);
        builder().ipName(new MultiLangEnumBridge("API接口的IP或域名", "DbsDcMetaDataImpl_0", "ebg-aqap-banks-dbs-dc"))
                .portName(new MultiLangEnumBridge("API接口的端口号", "DbsDcMetaDataImpl_1", "ebg-aqap-banks-dbs-dc")).build();
    }

    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        // The two labels line up by position with the values "push" and "pull". The first label,
        // bank push with an active request on timeout, stores "push", which is also the default.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(queryType,
                new MultiLangEnumBridge("同步付款状态接口方式", "DbsDcMetaDataImpl_2", "ebg-aqap-banks-dbs-dc"),
                new MultiLangEnumBridge("银行推送,如超时未推送则主动请求/主动请求", "DbsDcMetaDataImpl_3", "ebg-aqap-banks-dbs-dc"),
                Lists.newArrayList(new MultiLangEnumBridge("银行推送,如超时未推送则主动请求", "DbsDcMetaDataImpl_4", "ebg-aqap-banks-dbs-dc"),
                        new MultiLangEnumBridge("主动请求", "DbsDcMetaDataImpl_5", "ebg-aqap-banks-dbs-dc")),
                Lists.newArrayList("push", "pull"), "push", false, false, false));
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("星展银行", "DbsDcMetaDataImpl_6", "ebg-aqap-banks-dbs-dc"));
        setBankVersionID("DBS_DC");
        this.setBankShortName("DBC");
        setBankVersionName(ResManager.loadKDString("星展银行（新加坡）直联版", "DbsDcMetaDataImpl_7", "ebg-aqap-banks-dbs-dc"));
        setDescription(ResManager.loadKDString("星展银行（新加坡）直联版", "DbsDcMetaDataImpl_7", "ebg-aqap-banks-dbs-dc"));
        setKeyNames(Lists.newArrayList());
    }
    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        // There are two front-proxy fields, an IP and a port. The port is converted to an integer
        // and capped at 65535, the largest TCP port number.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("front_proxy_ip",
                new MultiLangEnumBridge("金蝶代理服务IP地址", "DbsDcMetaDataImpl_8", "ebg-aqap-banks-dbs-dc"),
                new MultiLangEnumBridge("金蝶代理服务所在IP，查询付款状态所需,由金蝶方提供部署程序", "DbsDcMetaDataImpl_9", "ebg-aqap-banks-dbs-dc"), "", false, true),
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",
                        new MultiLangEnumBridge("金蝶代理服务端口号", "DbsDcMetaDataImpl_10", "ebg-aqap-banks-dbs-dc"),
                        new MultiLangEnumBridge("代理程序的服务端口，查询付款状态所需,由金蝶方提供部署程序", "DbsDcMetaDataImpl_11", "ebg-aqap-banks-dbs-dc"), "", false, true).set2Integer().set2MaxValueNum(65535));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // These five fields are shared by every bank version: SWIFT BIC, balance, intraday detail,
        // end-of-day detail and payment-status query. Each path field has its default path filled
        // in.
        ArrayList<BankLoginConfig> basicConfigs = Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(swiftBic,
                new MultiLangEnumBridge("SWIFT BIC CODE（银行提供）", "DbsDcMetaDataImpl_13", "ebg-aqap-banks-dbs-dc"),
                new MultiLangEnumBridge("SWIFT BIC CODE（银行提供）", "DbsDcMetaDataImpl_13", "ebg-aqap-banks-dbs-dc"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(balanceUri,
                        new MultiLangEnumBridge("API接口查询余额的地址URL", "DbsDcMetaDataImpl_14", "ebg-aqap-banks-dbs-dc"),
                        new MultiLangEnumBridge("API接口查询余额的地址URL", "DbsDcMetaDataImpl_14", "ebg-aqap-banks-dbs-dc"), "/api/rg/account/v4/enquiry/balance", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(todayDetailUri,
                        new MultiLangEnumBridge("API接口查询当日明细的地址URL", "DbsDcMetaDataImpl_15", "ebg-aqap-banks-dbs-dc"),
                        new MultiLangEnumBridge("API接口查询当日明细的地址URL", "DbsDcMetaDataImpl_15", "ebg-aqap-banks-dbs-dc"), "/api/rg/account/v4/bankstatement/intraday", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(hisDetailUri,
                        new MultiLangEnumBridge("API接口查询历史明细的地址URL", "DbsDcMetaDataImpl_16", "ebg-aqap-banks-dbs-dc"),
                        new MultiLangEnumBridge("API接口查询历史明细的地址URL", "DbsDcMetaDataImpl_16", "ebg-aqap-banks-dbs-dc"), "/api/rg/account/v4/bankstatement/eod", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(queryPayUri,
                        new MultiLangEnumBridge("API接口同步付款状态接口的地址URL", "DbsDcMetaDataImpl_17", "ebg-aqap-banks-dbs-dc"),
                        new MultiLangEnumBridge("API接口同步付款状态接口的地址URL", "DbsDcMetaDataImpl_17", "ebg-aqap-banks-dbs-dc"), "/api/rg/remittance/v4/enquiry/transactionstatus", false, false)
        );
        // The context is checked for null before getBankVersionID is read, so that no context
        // simply falls through to the else branch. A version ID containing "DBS_CHN" gets one
        // payUri field whose default path is "/api/cn/...".
        if (EBContext.getContext() != null && EBContext.getContext().getBankVersionID().contains("DBS_CHN")) {
            basicConfigs.addAll(Lists.newArrayList(
                    BankLoginConfigUtil.getMlBankLoginConfig(payUri,
                            new MultiLangEnumBridge("API接口(ACT/RTGS)付款接口的地址URL", "DbsDcMetaDataImpl_18", "ebg-aqap-banks-dbs-dc"),
                            new MultiLangEnumBridge("API接口(ACT/TT)付款接口的地址URL", "DbsDcMetaDataImpl_19", "ebg-aqap-banks-dbs-dc"), "/api/cn/remittance/v4/payment/transaction", false, false))
            );
        } else {
            // All other versions get the "/api/sg/..." payment path plus a separate payFastUri
            // field for FAST payments, which the DBS_CHN branch does not add.
            basicConfigs.addAll(Lists.newArrayList(
                    BankLoginConfigUtil.getMlBankLoginConfig(payUri,
                            new MultiLangEnumBridge("API接口(ACT/TT)付款接口的地址URL", "DbsDcMetaDataImpl_19", "ebg-aqap-banks-dbs-dc"),
                            new MultiLangEnumBridge("API接口(ACT/TT)付款接口的地址URL", "DbsDcMetaDataImpl_19", "ebg-aqap-banks-dbs-dc"), "/api/sg/remittance/v4/payment/transaction", false, false),
                    BankLoginConfigUtil.getMlBankLoginConfig(payFastUri,
                            new MultiLangEnumBridge("API接口(FAST)付款接口的地址URL", "DbsDcMetaDataImpl_20", "ebg-aqap-banks-dbs-dc"),
                            new MultiLangEnumBridge("API接口(FAST)付款接口的地址URL", "DbsDcMetaDataImpl_20", "ebg-aqap-banks-dbs-dc"), "/api/sg/fast/v4/payment/transaction", false, false)
            ));
        }
        return basicConfigs;
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Any entries the base class already tagged as PGP config are filtered out first. The
        // three DBS PGP fields are then appended, so the list never holds both sets.
        List<BankLoginConfig> bankLoginConfigList = super.getBankLoginConfig();
        bankLoginConfigList = bankLoginConfigList.stream().filter(l -> !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType()))
                .collect(Collectors.toList());
        // Setting the type changes the items in place. This is harmless because getBankPGPConfig
        // builds new objects on every call.
        List<BankLoginConfig> configs = getBankPGPConfig().stream().map(b -> {
            b.setType(MetaDataConfigType.PGP_CONFIG.getName());
            return b;
        }).collect(Collectors.toList());
        bankLoginConfigList.addAll(configs);
        return bankLoginConfigList;
    }

    private List<BankLoginConfig> getBankPGPConfig() {
        // The public and private keys are upload fields, and the passphrase is a password field.
        // Per its description, the private key must match that passphrase.
        BankLoginConfig pgpPubKey = BankLoginConfigUtil.getMlBankLoginConfig(dbsPgpPubKey,
                new MultiLangEnumBridge("PGP公钥", "DbsDcMetaDataImpl_21", "ebg-aqap-banks-dbs-dc"), "", false, false, "upload");
        pgpPubKey.setMlDesc(new MultiLangEnumBridge("星展银行PGP公钥，由银行提供", "DbsDcMetaDataImpl_22", "ebg-aqap-banks-dbs-dc"));
        BankLoginConfig pgpPriKey = BankLoginConfigUtil.getMlBankLoginConfig(customPgpPriKey,
                new MultiLangEnumBridge("客户PGP私钥", "DbsDcMetaDataImpl_23", "ebg-aqap-banks-dbs-dc"), "", false, false, "upload");
        pgpPriKey.setMlDesc(new MultiLangEnumBridge("通过工具生成PGP证书，公钥提供给银行，私钥在这里上传；与私钥密码需配套。",
                "DbsDcMetaDataImpl_24", "ebg-aqap-banks-dbs-dc"));
        BankLoginConfig pgpPriKeyPd = BankLoginConfigUtil.getMlBankLoginConfig(customPgpPriKeyPd,
                new MultiLangEnumBridge("客户PGP私钥密码", "DbsDcMetaDataImpl_25", "ebg-aqap-banks-dbs-dc"), "", false, false, "password");
        pgpPriKeyPd.setMlDesc(new MultiLangEnumBridge("通过工具生成的PGP证书的私钥密码。", "DbsDcMetaDataImpl_26", "ebg-aqap-banks-dbs-dc"));
        return Lists.newArrayList(pgpPubKey, pgpPriKey, pgpPriKeyPd);
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only the inner PayImpl is imported. The outer and local PayImpl classes share that
        // simple name, so they are written fully qualified.
        return Lists.newArrayList(
                TodayBalanceImpl.class,
                TodayDetailImpl.class,
                HisDetailImpl.class,
                PayImpl.class,
                RTGSPayment.class,
                kd.ebg.aqap.banks.dbs.dc.services.payment.outer.PayImpl.class,
                kd.ebg.aqap.banks.dbs.dc.services.payment.local.PayImpl.class,
                QueryPayImpl.class,
                QueryFastPayImpl.class,
                DBSCheck.class
        );
    }
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // An empty list means this bank version registers no bank-specific batch sequence ID
        // creator. The detail list below is empty for the same reason.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is built on every call, so the two property items it returns
        // are the static ones that class holds.
        return new BankBusinessConfig();
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        // Returning true declares that transaction details for this bank may come in more than one
        // currency.
        return true;
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // A LinkedHashMap keeps the rule fields in insertion order: accNo, then dt, then ntryRef.
        // Each of the three is compared as a string type.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("dt", DetailUniqueTypeEnum.STRING.getType());
        result.put("ntryRef", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
