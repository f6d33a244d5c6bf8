/*
 * Describes this bank connector to the framework. It sets the base connection settings, display
 * names and version identifiers, the credential fields a user must enter, and the service
 * implementations on offer. Each override only sets or returns fixed values. The credential field
 * names are public constants, so stored keys and any code reading them match. No batch or detail
 * sequence-ID creators are registered, and property configuration comes from BankBusinessConfig.
 */
package kd.ebg.aqap.banks.uob.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uob.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.uob.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.uob.dc.services.payment.PaymentImpl;
import kd.ebg.aqap.banks.uob.dc.services.payment.QueryPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class MetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys for the application ID, API key and client ID login fields. The signing key is
     * registered separately as an upload.
     */
    public static final String APPLICATION_ID = "appid";
    public static final String API_KEY = "apikey";
    public static final String CLIENT_ID = "clientid";
    public static final String SIGN_KEY = "signkey";

    @Override
    public void baseConfigInit() {

        // Every request goes over HTTPS with UTF-8 bodies. The timeout value is passed to the
        // template unchanged.
        setExchangeProtocol("HTTPS");

        setTimeOut(3);

        setCharSet("UTF-8");

        // Labels the host field as the gateway address, described as the API gateway. The other
        // two language entries are empty strings.
        builder().ipName(new MultiLangEnumBridge("网关地址", "", ""))
                .ipDesc(new MultiLangEnumBridge("Api Gateway", "", "")).build();
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("大华银行", "MetaDataImpl_1", "ebg-aqap-banks-uob-dc", new Object[0]));
        // The version ID and short name identify this connector variant. The description below
        // reuses the bank-name resource key.
        setBankVersionID("UOBCN_DC");
        setBankShortName("UOBCN");
        setBankVersionName(ResManager.loadKDString("大华银行（中国大陆）直联版", "MetaDataImpl_2", "ebg-aqap-banks-uob-dc", new Object[0]));
        setDescription(ResManager.loadKDString("大华银行", "MetaDataImpl_1", "ebg-aqap-banks-uob-dc", new Object[0]));
        // No key names are declared, so this is an empty list rather than null.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Three text fields, each with an empty default and both boolean flags false. Their
        // descriptions say the client ID picks the certificate that verifies the JWT signature.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(APPLICATION_ID, new MultiLangEnumBridge("应用程序 ID", "MetaDataImpl_3", "ebg-aqap-banks-uob-dc"), "", false, false)
                        .setDesc(new MultiLangEnumBridge("用于标识调用应用程序的唯一标识符。", "MetaDataImpl_4", "ebg-aqap-banks-uob-dc")),
                BankLoginConfigUtil.getMlBankLoginConfig(API_KEY, new MultiLangEnumBridge("API 密钥", "MetaDataImpl_5", "ebg-aqap-banks-uob-dc"), "", false, false)
                        .setDesc(new MultiLangEnumBridge("用于确定 API 访问权限的唯一标识符。", "MetaDataImpl_6", "ebg-aqap-banks-uob-dc")),
                BankLoginConfigUtil.getMlBankLoginConfig(CLIENT_ID, new MultiLangEnumBridge("客户端 ID", "MetaDataImpl_7", "ebg-aqap-banks-uob-dc"), "", false, false)
                        .setDesc(new MultiLangEnumBridge("用于确定用于验证 JWT 签名的证书的唯一标识符。", "MetaDataImpl_8", "ebg-aqap-banks-uob-dc"))
        );
    }

    @Override
    public List<BankLoginConfig> getPgpConfigSupplement() {
        // The RSA private key that signs the JWT is collected here as an uploaded file rather than
        // a typed value.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(SIGN_KEY, new MultiLangEnumBridge("签名私钥", "MetaDataImpl_9", "ebg-aqap-banks-uob-dc"), "", false, false, "upload")
                        .setDesc(ResManager.loadKDString("用于对 JWT TOKEN 签名的 RSA 私钥。", "MetaDataImpl_10", "ebg-aqap-banks-uob-dc", new Object[0]))
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only the balance, detail, payment and payment-query services are offered.
        return Lists.newArrayList(
                BalanceImpl.class,
                DetailImpl.class,
                PaymentImpl.class,
                QueryPayImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty lists: no custom batch or detail sequence-ID creators are registered.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
