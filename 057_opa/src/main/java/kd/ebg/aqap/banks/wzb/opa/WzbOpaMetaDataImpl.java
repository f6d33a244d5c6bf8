/*
 * Registers the open-platform bank version "WZB_OPA" with the framework. It supplies identity
 * names, front connection fields, an application-ID login field, four uploaded key-material
 * fields, the service implementation classes, the business property config and the fields that
 * identify a unique statement line. getBankLoginConfig merges the inherited login configs with the
 * key fields from getBankPGPConfig. Any inherited entry of the PGP config type is replaced, and
 * each new key field is stamped with that type. The public string constants are the config keys
 * under which the application ID and the key fields are declared.
 */
package kd.ebg.aqap.banks.wzb.opa;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.wzb.opa.services.detail.DetailImpl;
import kd.ebg.aqap.banks.wzb.opa.services.payment.single.PaymentImpl;
import kd.ebg.aqap.banks.wzb.opa.services.payment.single.QueryPaymentImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class WzbOpaMetaDataImpl extends OPAMetaDataTemplate {

    /**
     * Keys of the uploaded SM2 public key (used for verifying) and SM2 private key (used for
     * signing), as their descriptions in getBankPGPConfig state.
     */
    public static final String public_key = "public_key";
    public static final String private_key = "private_key";
    public static final String appId = "appId";

    /**
     * Keys of the uploaded SM4 key and SM4 initialisation vector.
     */
    public static final String sm_key = "sm_key";
    public static final String sm_vi = "sm_vi";

    @Override
    public void metaDataInit() {
        // 元数据配置

        setBankName(ResManager.loadKDString("温州银行", "WzbOpaMetaDataImpl_0", "ebg-aqap-banks-wzb-opa"));
        // Same ID string that WzbOpaBankBusinessConfig returns from getBankVersionID.
        setBankVersionID("WZB_OPA");
        setBankShortName("WZB");

        setBankVersionName(ResManager.loadKDString("温州银行开放平台版", "WzbOpaMetaDataImpl_1", "ebg-aqap-banks-wzb-opa"));
        setDescription(ResManager.loadKDString("温州银行", "WzbOpaMetaDataImpl_0", "ebg-aqap-banks-wzb-opa"));
        // The key name list is set to an empty list.
        setKeyNames(Lists.newArrayList( ));
    }

    @Override
    public void baseConfigInit() {

    }


    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Four front connection fields. The gateway host has a production default. The port is an
        // integer limited to 0–65535 and has an empty default. The URI defaults to "/apiGateway",
        // the test path, while the description gives a different production path. The protocol
        // defaults to "HTTPS".
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("ip",
                        new MultiLangEnumBridge(ResManager.loadKDString("服务网关地址", "WzbOpaMetaDataImpl_2", "ebg-aqap-banks-wzb-opa"),
                                "WzbOpaMetaDataImpl_2", "ebg-aqap-banks-wzb-opa"),
                        new MultiLangEnumBridge("测试环境地址由银行提供，不固定；"
                        		+ " 生产环境地址为openapi.wzbank.cn","WzbOpaMetaDataImpl_20", "ebg-aqap-banks-wzb-opa"),
                        "openapi.wzbank.cn", false,false),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangePort",
                        new MultiLangEnumBridge("端口号", "WzbOpaMetaDataImpl_21", "ebg-aqap-banks-wzb-opa"),
                        new MultiLangEnumBridge("生产环境为443", "WzbOpaMetaDataImpl_22", "ebg-aqap-banks-wzb-opa"),
                        "", false,false).set2InputType(ConfigInputType.INTEGER.getInputType()).set2MinValueNum(0).set2MaxValueNum(65535),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangeUri",
                        new MultiLangEnumBridge("URI路径", "WzbOpaMetaDataImpl_23", "ebg-aqap-banks-wzb-opa"),
                        new MultiLangEnumBridge("测试环境为/apiGateway，生产环境为/prdApiGW", "WzbOpaMetaDataImpl_24", "ebg-aqap-banks-wzb-opa"),
                        "/apiGateway", false,true),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangeProtocol",
                        new MultiLangEnumBridge("通讯协议", "WzbOpaMetaDataImpl_25", "ebg-aqap-banks-wzb-opa"),
                        new MultiLangEnumBridge("均为https", "WzbOpaMetaDataImpl_26", "ebg-aqap-banks-wzb-opa"),
                        "HTTPS", true,false,false)

        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Only one login field is declared: the application ID under key appId, with an empty
        // default.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(appId,
                        new MultiLangEnumBridge("APPID", "", ""),
                        new MultiLangEnumBridge(ResManager.loadKDString("即应用ID，银行提供", "WzbOpaMetaDataImpl_3", "ebg-aqap-banks-wzb-opa"),
                                "ICBCOpaMetaDataImpl_5", "ebg-aqap-banks-icbc-opa"),
                        "", false,false)
        );
    }



    /**
     * Builds fresh upload fields for the SM2 public and private keys and the SM4 key and vector.
     * No type is set here; getBankLoginConfig sets PGP_CONFIG on each returned entry.
     */
    private List<BankLoginConfig> getBankPGPConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(public_key,
                        new MultiLangEnumBridge(ResManager.loadKDString("网关公钥", "WzbOpaMetaDataImpl_4", "ebg-aqap-banks-wzb-opa"),
                                "ICBCOpaMetaDataImpl_15", "ebg-aqap-banks-icbc-opa"),
                        "", false,false,"upload").set2MlDesc(new MultiLangEnumBridge("验签SM2公钥。", "WzbOpaMetaDataImpl_5", "ebg-aqap-banks-wzb-opa")),
                BankLoginConfigUtil.getMlBankLoginConfig(private_key,
                        new MultiLangEnumBridge(ResManager.loadKDString("网关私钥", "WzbOpaMetaDataImpl_6", "ebg-aqap-banks-wzb-opa"),
                                "ICBCOpaMetaDataImpl_15", "ebg-aqap-banks-icbc-opa"),
                        "", false,false,"upload").set2MlDesc(new MultiLangEnumBridge("签名SM2私钥。", "WzbOpaMetaDataImpl_7", "ebg-aqap-banks-wzb-opa")),
                BankLoginConfigUtil.getMlBankLoginConfig(sm_key,
                        new MultiLangEnumBridge(ResManager.loadKDString("SM4私钥", "WzbOpaMetaDataImpl_8", "ebg-aqap-banks-wzb-opa"),
                                "ICBCOpaMetaDataImpl_15", "ebg-aqap-banks-icbc-opa"),
                        "", false,false,"upload").set2MlDesc(new MultiLangEnumBridge("SM4私钥", "WzbOpaMetaDataImpl_8", "ebg-aqap-banks-wzb-opa")),
                BankLoginConfigUtil.getMlBankLoginConfig(sm_vi,
                        new MultiLangEnumBridge(ResManager.loadKDString("SM4向量", "WzbOpaMetaDataImpl_9", "ebg-aqap-banks-wzb-opa"),
                                "ICBCOpaMetaDataImpl_15", "ebg-aqap-banks-icbc-opa"),
                        "", false,false,"upload").set2MlDesc(new MultiLangEnumBridge("SM4向量", "WzbOpaMetaDataImpl_9", "ebg-aqap-banks-wzb-opa"))
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig(){
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        // Drops every inherited entry whose type equals the PGP_CONFIG name. Without this, the
        // result would hold both the inherited entries of that type and the four key fields added
        // below.
        loginConfigs =  loginConfigs.stream().filter(loginConfig -> !MetaDataConfigType.PGP_CONFIG.getName().equals(loginConfig.getType()))
                .collect(Collectors.toList());

        // setType changes only the objects that getBankPGPConfig has just created, so nothing
        // shared is altered.
        List<BankLoginConfig> configs = getBankPGPConfig().stream().map(config ->{
            config.setType(MetaDataConfigType.PGP_CONFIG.getName());
            return config;
        }).collect(Collectors.toList());

        // The key fields come after all remaining inherited entries in the returned list.
        loginConfigs.addAll(configs);
        return loginConfigs;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The raw List cast lets a list of Class literals be returned as List<Class<? extends
        // IBankService>>, which is why the unchecked and rawtypes warnings are suppressed. Six
        // classes are listed: balance, detail, single payment and its query, and batch payment and
        // its query.
        return (List) Lists.newArrayList(
                BalanceImpl.class,
                DetailImpl.class,
                PaymentImpl.class,
                QueryPaymentImpl.class,
                // 批量实现类与单笔同名，使用全限定名
                kd.ebg.aqap.banks.wzb.opa.services.payment.batch.PaymentImpl.class,
                kd.ebg.aqap.banks.wzb.opa.services.payment.batch.QueryPaymentImpl.class
        );
    }



    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new instance on each call. Its KD-mark item is static, so all instances read
        // the same setting.
        return new WzbOpaBankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // A LinkedHashMap keeps insertion order, so the rule lists account number, transaction
        // date, then transaction sequence number, each compared as a string. For example, two
        // lines with equal accNo and transDate but different transSeqno are treated as distinct.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("transSeqno", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    @Override
    public boolean showInJdy() {
        return false;
    }
}
