/*
 * Registers the metadata for one bank's direct-connect version. baseConfigInit fixes HTTP, a
 * three-minute timeout and UTF-8, and builds the IP item. metaDataInit sets the display names,
 * version ID "BXW_OPA" and short name "BXW". Three list methods build the form fields for front,
 * login and key/certificate settings, stored under the string constants declared here. BalanceImpl
 * reads back CANAL and APP_ID per request through RequestContextUtils. The remaining methods
 * register the service classes, the detail sequence ID creator, the property config and the rule
 * that makes detail records unique.
 */
package kd.ebg.aqap.banks.bxw.opa;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bxw.opa.services.BXW_SeqId_Creator;
import kd.ebg.aqap.banks.bxw.opa.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.bxw.opa.services.detail.DetailImpl;
import kd.ebg.aqap.banks.bxw.opa.services.pay.PaymentImpl;
import kd.ebg.aqap.banks.bxw.opa.services.pay.QryPaymentImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 新网银行元数据解析
 */
public class BxwOpaMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * 官网申请的appID
     */
    public static final String APP_ID = "appID";
    /**
     * Key of the channel number field; BalanceImpl reads the value stored under it and sends it as
     * the request's mcht_no.
     */
    public static final String CANAL = "canal";

    /**
     * 服务端公钥
     */
    public static final String SERVER_PK = "server_pk";
    /**
     * 服务端证书链
     */
    public static final String CERT_CHAIN = "cert_chain";
    /**
     * 企业用户证书
     */
    public static final String USER_CERT = "user_cert";

    /**
     * 企业用户证书密码
     */
    public static final String CERT_CIPHER = "cert_cipher";

    /**
     * getBankFrontConfig builds its "ip" and "timeout" fields from getIpName(), getIpDesc() and
     * the inherited timeout, so these values are the defaults the front configuration starts from.
     */
    @Override
    public void baseConfigInit() {
        /**
         * 报文交互方式
         */
        setExchangeProtocol("HTTP");

        /**
         * 业务处理超时时间(单位：分钟)
         */
        setTimeOut(3);

        /**
         * 报文编码
         * @see java.nio.charset.StandardCharsets
         */
        setCharSet("UTF-8");

        //简单配置项 IP
        builder()
                .ipName(ResManager.loadKDString("开放平台请求路径",
                "BxwOpaMetaDataImpl_0", "ebg-aqap-banks-bxw-opa", new Object[0]))
                .ipDesc("https://opensmtest.hopebank.com:40027")
                .build();
    }

    /**
     * 基础数据初始化
     */
    @Override
    public void metaDataInit() {
        /**
         * 银行名称
         */
        setBankName(ResManager.loadKDString("新网银行",
                "BxwOpaMetaDataImpl_1", "ebg-aqap-banks-bxw-opa", new Object[0]));
        /**
         * 银行版本号
         */
        setBankVersionID("BXW_OPA");
        /**
         * 银行简码
         */
        setBankShortName("BXW");
        /**
         * 版本名称
         */
        setBankVersionName(ResManager.loadKDString("新网银行直联版",
                "BxwOpaMetaDataImpl_2", "ebg-aqap-banks-bxw-opa", new Object[0]));

        // Description and key names reuse resource key BxwOpaMetaDataImpl_1, the same key as the
        // bank name, so all three show the same localized text.
        setDescription(ResManager.loadKDString("新网银行",
                "BxwOpaMetaDataImpl_1", "ebg-aqap-banks-bxw-opa", new Object[0]));
        // Key names are a single-element list holding that same localized bank name.
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("新网银行",
                "BxwOpaMetaDataImpl_1", "ebg-aqap-banks-bxw-opa", new Object[0])));
    }

    /**
     * 前置配置区
     */
    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Two fields are built. "ip" is prefilled from the inherited host and capped at 100
        // characters. "timeout" is shown as an integer, with the inherited timeout turned into a
        // string as its default.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", getIpName(), getIpDesc(), host, false, false)
                        .set2MaxLength(100),
                BankLoginConfigUtil.getBankLoginConfig("timeout",
                        ResManager.loadKDString("超时设置(单位：分钟)",
                        "BxwOpaMetaDataImpl_3", "ebg-aqap-banks-bxw-opa", new Object[0]),
                        String.valueOf(timeout), false, false).set2Integer());
    }

    /**
     * 直联银行配置区
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Both entries pass key, label, description and an empty default value. The app ID entry
        // uses the raw key "appID" as its label, while the channel entry uses a localized label.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(APP_ID, APP_ID,
                        ResManager.loadKDString("官网申请的appID",
                        "BxwOpaMetaDataImpl_4", "ebg-aqap-banks-bxw-opa", new Object[0]), ""),
                BankLoginConfigUtil.getBankLoginConfig(CANAL,
                        ResManager.loadKDString("渠道编号", "BxwOpaMetaDataImpl_5",
                        "ebg-aqap-banks-bxw-opa", new Object[0]),
                        ResManager.loadKDString("渠道编号由新网提供。", "BxwOpaMetaDataImpl_6",
                        "ebg-aqap-banks-bxw-opa", new Object[0]), ""));
    }

    /**
     * 直联公私钥配置补充区
     */
    @Override
    public List<BankLoginConfig> getPgpConfigSupplement() {
        // All four entries start empty. The first three are built with the "upload" type. The
        // password entry is masked through set2password(). Their keys are the SERVER_PK,
        // CERT_CHAIN, USER_CERT and CERT_CIPHER constants.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(SERVER_PK,
                        ResManager.loadKDString("服务端公钥",
                        "BxwOpaMetaDataImpl_7", "ebg-aqap-banks-bxw-opa", new Object[0]),
                        "", false, true, "upload")
                        .setDesc(ResManager.loadKDString("开放平台生成的服务端国密公钥。",
                        "BxwOpaMetaDataImpl_8", "ebg-aqap-banks-bxw-opa", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(CERT_CHAIN,
                        ResManager.loadKDString("服务端证书链",
                        "BxwOpaMetaDataImpl_9", "ebg-aqap-banks-bxw-opa", new Object[0]), "", false, true,
                        "upload")
                        .setDesc(ResManager.loadKDString("服务端授权的证书链文件。",
                        "BxwOpaMetaDataImpl_10", "ebg-aqap-banks-bxw-opa", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(USER_CERT,
                        ResManager.loadKDString("用户证书",
                        "BxwOpaMetaDataImpl_11", "ebg-aqap-banks-bxw-opa", new Object[0]), "", false, true,
                        "upload")
                        .setDesc(ResManager.loadKDString("新网颁发给企业用户证书文件。",
                        "BxwOpaMetaDataImpl_12", "ebg-aqap-banks-bxw-opa", new Object[0])),
                BankLoginConfigUtil.getBankLoginConfig(CERT_CIPHER,
                        ResManager.loadKDString("用户证书密码", "BxwOpaMetaDataImpl_13",
                        "ebg-aqap-banks-bxw-opa", new Object[0]), "", false, true).set2password()
                        .setDesc(ResManager.loadKDString("用户证书文件密码",
                        "BxwOpaMetaDataImpl_14", "ebg-aqap-banks-bxw-opa", new Object[0]))
        );
    }

    /**
     * 原子服务实现类注册
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The four service implementations exposed for this bank; BalanceImpl is the balance query
        // handler.
        return Lists.newArrayList(
                BalanceImpl.class,
                DetailImpl.class,
                PaymentImpl.class,
                QryPaymentImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence ID creator is registered, so the list is empty.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // BXW_SeqId_Creator is the only detail sequence ID creator for this bank.
        return Lists.newArrayList(BXW_SeqId_Creator.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is created on every call.
        return new BankBusinessConfig();
    }

    /**
     * LinkedHashMap keeps insertion order; here it holds exactly one entry.
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {
        /**
         * 明细唯一标识：以银行返回的 seq_no 作为唯一键
         */
        Map<String, String> result = new LinkedHashMap<>(16);
        // The seq_no value is typed as a string when details are matched.
        result.put("seq_no", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
