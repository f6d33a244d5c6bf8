/*
 * Supplies the framework with metadata for one bank channel: display names, gateway connection
 * fields, login fields, signing key and certificate upload fields, the service classes to
 * register, and the field rules for transaction detail records. The framework calls these
 * overrides on the template it extends. getBankLoginConfig merges the parent's login fields with
 * the key fields from getBankPGPConfig, replacing any parent entry of the PGP type. The signType
 * dropdown decides which key fields are shown: RSA or RSA2 shows private_key, CA shows the CA
 * pair, and SM shows the SM pair.
 */
package kd.ebg.aqap.banks.icbc.opa;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.balance.BalanceImpl;
import kd.ebg.aqap.banks.icbc.opa.service.balance.HistoryBalanceImpl;
import kd.ebg.aqap.banks.icbc.opa.service.balancereconciliation.BalanceReconciliationImpl;
import kd.ebg.aqap.banks.icbc.opa.service.balancereconciliation.BalanceStatementImpl;
import kd.ebg.aqap.banks.icbc.opa.service.detail.DetailImpl;
import kd.ebg.aqap.banks.icbc.opa.service.financing.buy.BuyFinancingImpl;
import kd.ebg.aqap.banks.icbc.opa.service.financing.buy.QryBuyFinancingImpl;
import kd.ebg.aqap.banks.icbc.opa.service.financing.redeem.QryRedeemFinancingImpl;
import kd.ebg.aqap.banks.icbc.opa.service.financing.redeem.RedeemFinancingImpl;
import kd.ebg.aqap.banks.icbc.opa.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.icbc.opa.service.payment.company.PaymentImpl;
import kd.ebg.aqap.banks.icbc.opa.service.payment.company.QueryPayImpl;
import kd.ebg.aqap.banks.icbc.opa.service.payment.oversea.OverseaPayImpl;
import kd.ebg.aqap.banks.icbc.opa.service.payment.oversea.QueryOverseaPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class ICBCOpaMetaDataImpl extends OPAMetaDataTemplate {

    /**
     * Keys under which login and key settings are declared below; code that reads the saved
     * configuration can use these same constants.
     */
    public static final String public_key = "public_key";
    public static final String private_key = "private_key";
    public static final String appId = "appId";
    public static final String cis = "cis";
    public static final String signType = "signType";

    /**
     * The constant's name differs from its key string, so a lookup by this constant uses the key
     * "ca_password".
     */
    public static final String ca_AccessNum = "ca_password";
    public static final String ca_pri_name = "ca_pri_name";
    public static final String ca_pub_name = "ca_pub_name";
    public static final String cer_name = "cer_name";
    public static final String signDate4Test = "signDate4Test";
    public static final String ca_pri_sm_name = "ca_pri_sm_name";
    public static final String ca_pub_sm_name = "ca_pub_sm_name";

    @Override
    public void metaDataInit() {
        // The description further down reuses the same resource key as the bank name, so both show
        // the same localized text.
        this.setBankName(ResManager.loadKDString("中国工商银行", "ICBCOpaMetaDataImpl_0", "ebg-aqap-banks-icbc-opa",
                new Object[0]));
        this.setBankVersionID("ICBC_OPA");
        this.setBankShortName("ICBC");
        this.setBankVersionName(ResManager.loadKDString("中国工商银行开放平台版。", "ICBCOpaMetaDataImpl_1", "ebg-aqap-banks-icbc-opa", new Object[0]));
        this.setDescription(ResManager.loadKDString("中国工商银行", "ICBCOpaMetaDataImpl_0", "ebg-aqap-banks-icbc-opa", new Object[0]));
        // Key names are set to an empty list, not left unset.
        this.setKeyNames(Lists.<String>newArrayList());
    }

    /**
     * No base configuration is added beyond what the template provides.
     */
    @Override
    public void baseConfigInit() {

    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Four front settings: gateway host, port, URI path and protocol. The host, URI and
        // protocol fields have defaults ("/api" for the URI, "HTTPS" for the protocol), while the
        // port has an empty default and must be an integer between 0 and 65535.
        return Lists.newArrayList(
                new BankLoginConfig[]{
                        BankLoginConfigUtil.getMlBankLoginConfig("ip",
                                new MultiLangEnumBridge("服务网关地址", "ICBCOpaMetaDataImpl_2", "ebg-aqap-banks-icbc-opa"),
                                new MultiLangEnumBridge("生产环境为gw.cloud.icbc.com.cn", "ICBCOpaMetaDataImpl_18", "ebg-aqap-banks-icbc-opa"),
                                "gw.cloud.icbc.com.cn", false, false),
                        BankLoginConfigUtil.getMlBankLoginConfig("exchangePort",
                                new MultiLangEnumBridge("端口号", "ICBCOpaMetaDataImpl_21", "ebg-aqap-banks-icbc-opa"),
                                new MultiLangEnumBridge("生产环境为443", "ICBCOpaMetaDataImpl_22", "ebg-aqap-banks-icbc-opa"),
                                "", false, false)
                                .set2InputType(ConfigInputType.INTEGER.getInputType())
                                .set2MinValueNum(0)
                                .set2MaxValueNum(65535),
                        BankLoginConfigUtil.getMlBankLoginConfig("exchangeUri",
                                new MultiLangEnumBridge("URI路径", "ICBCOpaMetaDataImpl_23", "ebg-aqap-banks-icbc-opa"),
                                new MultiLangEnumBridge("固定为/api", "ICBCOpaMetaDataImpl_24", "ebg-aqap-banks-icbc-opa"),
                                "/api", false, true),
                        BankLoginConfigUtil.getMlBankLoginConfig("exchangeProtocol",
                                new MultiLangEnumBridge("通讯协议", "ICBCOpaMetaDataImpl_25", "ebg-aqap-banks-icbc-opa"),
                                new MultiLangEnumBridge("均为https", "ICBCOpaMetaDataImpl_26", "ebg-aqap-banks-icbc-opa"),
                                "HTTPS", true, false, false)
                }
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Login fields for the application ID, the group CIS number, the certificate name and a
        // test-system date.
        return Lists.newArrayList(
                new BankLoginConfig[]{
                        BankLoginConfigUtil.getMlBankLoginConfig(appId,//appId
                                new MultiLangEnumBridge("APPID", "", ""),
                                new MultiLangEnumBridge("即应用ID，银行提供", "ICBCOpaMetaDataImpl_5", "ebg-aqap-banks-icbc-opa"),
                                "", false, false),
                        BankLoginConfigUtil.getMlBankLoginConfig(cis,// 集团CIS号
                                new MultiLangEnumBridge("集团CIS号", "ICBCOpaMetaDataImpl_6", "ebg-aqap-banks-icbc-opa"),
                                new MultiLangEnumBridge("银行提供", "ICBCOpaMetaDataImpl_7", "ebg-aqap-banks-icbc-opa"),
                                "", false, false),
                        BankLoginConfigUtil.getMlBankLoginConfig(cer_name,//银企互联证书名称
                                new MultiLangEnumBridge("银企互联证书名称", "ICBCOpaMetaDataImpl_8", "ebg-aqap-banks-icbc-opa"),
                                new MultiLangEnumBridge("银行提供", "ICBCOpaMetaDataImpl_7", "ebg-aqap-banks-icbc-opa"),
                                "", false, false),
                        BankLoginConfigUtil.getMlBankLoginConfig(signDate4Test,
                                new MultiLangEnumBridge("银行测试系统日期", "ICBCOpaMetaDataImpl_9", "ebg-aqap-banks-icbc-opa"),
                                new MultiLangEnumBridge("银行测试服务器日期非当前系统日期时配置，正式环境留空。", "ICBCOpaMetaDataImpl_10", "ebg-aqap-banks-icbc-opa"),
                                "", false, true)
                                .set2Date8()
                }
        );
    }

    /**
     * Builds new config objects on each call, so the type that getBankLoginConfig later sets never
     * leaks into an earlier result.
     */
    private List<BankLoginConfig> getBankPGPConfig() {
        // The CA fields are built as locals first so that setMlDesc can attach the file-format
        // hint before each one gets its visibility condition in the returned list.
        BankLoginConfig caPri = BankLoginConfigUtil.getMlBankLoginConfig(ca_pri_name,
                new MultiLangEnumBridge("CA私钥证书", "ICBCOpaMetaDataImpl_11", "ebg-aqap-banks-icbc-opa"),
                "", false, false, "upload");
        caPri.setMlDesc(new MultiLangEnumBridge(".key格式", "ICBCOpaMetaDataImpl_12", "ebg-aqap-banks-icbc-opa"));
        BankLoginConfig caPub = BankLoginConfigUtil.getMlBankLoginConfig(ca_pub_name,
                new MultiLangEnumBridge("CA公钥证书", "ICBCOpaMetaDataImpl_13", "ebg-aqap-banks-icbc-opa"),
                "", false, false, "upload");
        caPub.setMlDesc(new MultiLangEnumBridge(".cer格式", "ICBCOpaMetaDataImpl_14", "ebg-aqap-banks-icbc-opa"));

        // The SM pair reuses the CA pair's labels and resource keys; only the config key and the
        // format hint (.txt extract or .key/.cer) tell them apart.
        BankLoginConfig casmPri = BankLoginConfigUtil.getMlBankLoginConfig(ca_pri_sm_name,
                new MultiLangEnumBridge("CA私钥证书", "ICBCOpaMetaDataImpl_11", "ebg-aqap-banks-icbc-opa"),
                "", false, false, "upload");
        casmPri.setMlDesc(new MultiLangEnumBridge(".txt格式,使用银行提取工具提取后数据或者.key格式。", "ICBCOpaMetaDataImpl_19", "ebg-aqap-banks-icbc-opa"));
        BankLoginConfig casmPub = BankLoginConfigUtil.getMlBankLoginConfig(ca_pub_sm_name,
                new MultiLangEnumBridge("CA公钥证书", "ICBCOpaMetaDataImpl_13", "ebg-aqap-banks-icbc-opa"),
                "", false, false, "upload");
        casmPub.setMlDesc(new MultiLangEnumBridge(".txt格式,使用银行提取工具提取后数据或者.cer格式。", "ICBCOpaMetaDataImpl_20", "ebg-aqap-banks-icbc-opa"));

        return Lists.newArrayList(new BankLoginConfig[]{
                        BankLoginConfigUtil.getMlBankLoginConfig(public_key,
                                new MultiLangEnumBridge("网关公钥", "ICBCOpaMetaDataImpl_15", "ebg-aqap-banks-icbc-opa"),
                                "", false, false, "upload"),
                        BankLoginConfigUtil.getMlBankLoginConfig(signType,
                                new MultiLangEnumBridge("签名算法", "ICBCOpaMetaDataImpl_16", "ebg-aqap-banks-icbc-opa"),
                                new MultiLangEnumBridge("", "", ""),
                                Arrays.asList(new MultiLangEnumBridge("RSA", "", ""), new MultiLangEnumBridge("RSA2", "", ""), new MultiLangEnumBridge("CA", "", ""), new MultiLangEnumBridge("CASM", "", "")),
                                Arrays.asList("RSA", "RSA2", "CA", "SM"), "CA", false, false, false),
                        BankLoginConfigUtil.getMlBankLoginConfig(private_key,
                                new MultiLangEnumBridge("应用私钥", "ICBCOpaMetaDataImpl_17", "ebg-aqap-banks-icbc-opa"),
                                "", false, false, "upload")
                                .set2ShowByFieldAndVal(new ShowByFieldAndVal(signType, "RSA'||'RSA2")),
                        caPri.set2ShowByFieldAndVal(new ShowByFieldAndVal(signType, "CA")),
                        caPub.set2ShowByFieldAndVal(new ShowByFieldAndVal(signType, "CA")),
                        casmPri.set2ShowByFieldAndVal(new ShowByFieldAndVal(signType, "SM")),
                        casmPub.set2ShowByFieldAndVal(new ShowByFieldAndVal(signType, "SM")),
                }
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Starts from the parent's full login configuration.
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        // Removes every parent entry typed as PGP config, so this bank's key fields replace the
        // template's instead of appearing next to them.
        loginConfigs = loginConfigs.stream().filter(
                l -> !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType()))
                .collect(Collectors.toList());
        List<BankLoginConfig> configs = getBankPGPConfig().stream()
                .map(b -> {
                    // Tags each new field with the PGP type so that it lands in the same group as
                    // the entries just removed. The objects are mutated in place, which is
                    // harmless because getBankPGPConfig returns fresh ones.
                    b.setType(MetaDataConfigType.PGP_CONFIG.getName());
                    return b;
                })
                .collect(Collectors.toList());
        // The key fields are appended after the parent's remaining entries, and both lists keep
        // their order.
        loginConfigs.addAll(configs);
        return loginConfigs;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Service implementations the framework registers for this bank: balances, details,
        // payments and their queries, financing buy and redeem, pretreatment, history balance,
        // statements, reconciliation and overseas payments.
        return Lists.newArrayList(
                BalanceImpl.class,
                DetailImpl.class,
                PaymentImpl.class,
                QueryPayImpl.class,
                kd.ebg.aqap.banks.icbc.opa.service.payment.salary.PaymentImpl.class,
                kd.ebg.aqap.banks.icbc.opa.service.payment.salary.QueryPayImpl.class,
                BuyFinancingImpl.class,
                QryBuyFinancingImpl.class,
                QryRedeemFinancingImpl.class,
                RedeemFinancingImpl.class,
                PretreatmentImpl.class,
                HistoryBalanceImpl.class,
                BalanceStatementImpl.class,
                BalanceReconciliationImpl.class,
                OverseaPayImpl.class,
                QueryOverseaPayImpl.class
        );
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new BankBusinessConfig on every call; that class lives in this package.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the insertion order accNo, Date, Time, OnlySequence. Time is typed
        // as a timestamp and the other three as strings.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("Date", DetailUniqueTypeEnum.STRING.getType());
        result.put("Time", DetailUniqueTypeEnum.TIMESTAMP.getType());
        result.put("OnlySequence", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> result = new HashMap<>(16);
        // One rule set is stored under the key "default". Each detail-number key maps to a field
        // of the same name, except serialNo, which maps to OnlySequence. For example, the value
        // read for serialNo comes from OnlySequence. A HashMap is used, so the entries carry no
        // order.
        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "oppAccNo");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "Amount");
        ruleMap.put("cdFlag", "cdFlag");
        ruleMap.put("serialNo", "OnlySequence");
        result.put("default", ruleMap);
        return result;
    }

    @Override
    public boolean showInJdy(){
        // Always returns false for this bank.
        return false;
    }
}
