/*
 * Describes one bank connector to the framework, which reads each part through these overrides.
 * Fixed transport settings (HTTP, a timeout of 3, UTF-8) and identity strings are set first.
 * Operator-facing login parameters follow: customer IDs, API host parts, endpoint URIs with
 * defaults, and client credentials. PGP key-file and password parameters come next. Last are the
 * service implementation classes, the detail sequence-ID creator and the property config. The
 * static string fields are the keys that tie each registered parameter to the code that later
 * reads its value.
 */
package kd.ebg.aqap.banks.hsbl.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_BankSeqIdCreator;
import kd.ebg.aqap.banks.hsbl.dc.service.api.balance.BalanceImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.api.detail.DetailImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.api.payment.bulk.BulkQueryPayImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.api.payment.bulk.PaymentImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single.SingleQueryPaymentImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.border.BorderQueryPayImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach.AchQueryPayImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check.CheckQueryPayImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp.PPQueryPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.PNMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

@SuppressWarnings("unchecked")
public class HsblMetaDataImpl extends PNMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys for the two customer-ID entries registered in getBankLoginBanksConfig. These fields are
     * public, static and not final, so reassigning one changes the key used for every later
     * registration and lookup.
     */
    public static String connectCustomerID = "connectCustomerID";
    public static String netCustomerID = "netCustomerID";

    /**
     * Each key below names one login parameter registered in getBankLoginBanksConfig. A stored
     * value is found by the string, not by the field name.
     */
    public static String clientId = "clientId";
    public static String clientSecret = "clientSecret";
    public static String profileId = "profileId";
    public static String apiIP = "apiIP";
    public static String apiPort = "apiPort";
    public static String apiProtocol = "apiProtocol";
    public static String institutionCode = "institutionCode";
    public static String balanceURI = "balanceURI";
    public static String detailURI = "detailURI";
    public static String singlePayURI = "singlePayURI";
    public static String batchPayURI = "batchPayURI";
    public static String queryPayURI = "queryPayURI";
    /**
     * The three PGP keys differ from their field names: publicKeyPath registers as "public_key",
     * privateKeyPath as "private_key" and privateKeyPd as "privateKeyPassword". Code reading these
     * values must use the string values.
     */
    public static String publicKeyPath = "public_key";
    public static String privateKeyPath = "private_key";
    public static String privateKeyPd = "privateKeyPassword";

    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("HTTP");
        // The unit of this timeout is decided by the template and is not set here.
        this.setTimeOut(3);
        this.setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        // Bank name and description load the same resource key, HsblMetaDataImpl_0, so editing
        // that translation changes both.
        this.setBankName(ResManager.loadKDString("恒生银行", "HsblMetaDataImpl_0", "ebg-aqap-banks-hsbl-dc"));
        this.setBankVersionID("HSBL_DC");
        this.setBankShortName("HSBL");
        this.setBankVersionName(ResManager.loadKDString("恒生（中国大陆）直联版", "HsblMetaDataImpl_1", "ebg-aqap-banks-hsbl-dc"));
        this.setDescription(ResManager.loadKDString("恒生银行", "HsblMetaDataImpl_0", "ebg-aqap-banks-hsbl-dc"));

        // An empty, mutable list is given rather than null, so callers can iterate without a null
        // check.
        this.setKeyNames(Lists.newArrayList());

    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Returns the template's front-end configuration unchanged; no bank-specific front entries
        // are added.
        return super.getBankFrontConfig();
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Order here is the order of the returned list. Of all these entries, only
        // connectCustomerID is not marked set2Nullable, so it alone stays mandatory. Defaults fill
        // the blanks when left empty: port 443, protocol HTTPS, institution code HASE, and one
        // path per balance, transaction, single-pay, bulk-pay and status call. clientId,
        // clientSecret and profileId share the description key HsblMetaDataImpl_13.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(connectCustomerID, "Connect Customer ID", "", "").set2MlDesc(new MultiLangEnumBridge("银行提供", "HsblMetaDataImpl_2", "ebg-aqap-banks-hsbl-dc")),
                BankLoginConfigUtil.getBankLoginConfig(netCustomerID, "net Customer ID", "", "").set2Nullable().set2MlDesc(new MultiLangEnumBridge("银行提供,ifile格式需要使用到该参数", "HsblMetaDataImpl_3", "ebg-aqap-banks-hsbl-dc")),

                BankLoginConfigUtil.getMlBankLoginConfig(apiIP, new MultiLangEnumBridge("API接口地址的IP或域名", "HsblMetaDataImpl_4", "ebg-aqap-banks-hsbl-dc")).set2Nullable(),
                BankLoginConfigUtil.getMlBankLoginConfig(apiPort, new MultiLangEnumBridge("API接口地址的端口号。", "HsblMetaDataImpl_5", "ebg-aqap-banks-hsbl-dc"), "443").set2Nullable(),
                BankLoginConfigUtil.getMlBankLoginConfig(apiProtocol, new MultiLangEnumBridge("API接口的通讯协议", "HsblMetaDataImpl_6", "ebg-aqap-banks-hsbl-dc"), "HTTPS").set2Nullable(),
                BankLoginConfigUtil.getMlBankLoginConfig(institutionCode, new MultiLangEnumBridge("API的institutionCode。", "HsblMetaDataImpl_7", "ebg-aqap-banks-hsbl-dc"), "HASE").set2Nullable(),

                BankLoginConfigUtil.getMlBankLoginConfig(balanceURI, new MultiLangEnumBridge("API接口查询余额的地址URI", "HsblMetaDataImpl_8", "ebg-aqap-banks-hsbl-dc"), "/cmb-connect-payments-pa-account-prod-proxy/v2/balances").set2Nullable(),
                BankLoginConfigUtil.getMlBankLoginConfig(detailURI, new MultiLangEnumBridge("API接口查询交易明细的地址URI。", "HsblMetaDataImpl_9", "ebg-aqap-banks-hsbl-dc"), "/cmb-connect-payments-pa-account-prod-proxy/v2/transactions").set2Nullable(),
                BankLoginConfigUtil.getMlBankLoginConfig(singlePayURI, new MultiLangEnumBridge("API接口单笔付款的地址URI。", "HsblMetaDataImpl_10", "ebg-aqap-banks-hsbl-dc"), "/cmb-connect-payments-pa-payment-prod-proxy/v1/payments/instant-receipt").set2Nullable(),
                BankLoginConfigUtil.getMlBankLoginConfig(batchPayURI, new MultiLangEnumBridge("API接口批量付款的地址URI。", "HsblMetaDataImpl_11", "ebg-aqap-banks-hsbl-dc"), "/cmb-connect-payments-pa-payment-prod-proxy/v1/bulk-payments/instant-receipt").set2Nullable(),
                BankLoginConfigUtil.getMlBankLoginConfig(queryPayURI, new MultiLangEnumBridge("API接口同步付款的地址URI。", "HsblMetaDataImpl_12", "ebg-aqap-banks-hsbl-dc"), "/cmb-connect-payments-pa-payment-prod-proxy/v1/payments/status").set2Nullable(),

                BankLoginConfigUtil.getBankLoginConfig(clientId, "client-id", "", "").set2Nullable().set2MlDesc(new MultiLangEnumBridge("调用API接口需填，银行提供。", "HsblMetaDataImpl_13", "ebg-aqap-banks-hsbl-dc")),
                BankLoginConfigUtil.getBankLoginConfig(clientSecret, "client-secret", "", "").set2Nullable().set2MlDesc(new MultiLangEnumBridge("调用API接口需填，银行提供。", "HsblMetaDataImpl_13", "ebg-aqap-banks-hsbl-dc")),
                BankLoginConfigUtil.getBankLoginConfig(profileId, "profile-id", "", "").set2Nullable().set2MlDesc(new MultiLangEnumBridge("调用API接口需填，银行提供。", "HsblMetaDataImpl_13", "ebg-aqap-banks-hsbl-dc"))
        );

    }

    @Override
    public List<BankLoginConfig> getPgpConfigSupplement() {
        // Both key-file entries pass the same extra arguments ("", false, true, "upload") and
        // reuse description key HsblMetaDataImpl_15. The password entry is marked as a password
        // field and is nullable, while the two file entries are not marked nullable here.
        return Lists.newArrayList(
                // 公钥文件路径
                BankLoginConfigUtil.getMlBankLoginConfig(publicKeyPath, (new MultiLangEnumBridge("恒生银行PGP公钥文件。", "HsblMetaDataImpl_14", "ebg-aqap-banks-hsbl-dc")), "", false, true, "upload")
                        .setDesc(new MultiLangEnumBridge("完整的绝对路径", "HsblMetaDataImpl_15", "ebg-aqap-banks-hsbl-dc")),
                // 私钥文件路径
                BankLoginConfigUtil.getMlBankLoginConfig(privateKeyPath, (new MultiLangEnumBridge("星河PGP私钥文件。", "HsblMetaDataImpl_16", "ebg-aqap-banks-hsbl-dc")), "", false, true, "upload")
                        .setDesc(new MultiLangEnumBridge("完整的绝对路径", "HsblMetaDataImpl_15", "ebg-aqap-banks-hsbl-dc")),
                // 私钥密码
                BankLoginConfigUtil.getMlBankLoginConfig(privateKeyPd, new MultiLangEnumBridge("星河PGP私钥密码", "HsblMetaDataImpl_17", "ebg-aqap-banks-hsbl-dc"))
                        .set2password().set2Nullable()
        );



    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Several registered classes share a simple name (BalanceImpl, DetailImpl, PaymentImpl)
        // across the api and non-api packages. Only one of each name is imported; the rest must
        // stay fully qualified, or the wrong class would be registered or the file would not
        // compile. Each payment flavour (bulk, single, border, company, ACH, check, PP)
        // contributes both a payment class and a query class, and PretreatmentImpl is added last.
        return Lists.newArrayList(
                BalanceImpl.class,
                DetailImpl.class,
                PaymentImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single.PaymentImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.balance.BalanceImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.detail.DetailImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.payment.border.PaymentImpl.class,
                BulkQueryPayImpl.class,
                SingleQueryPaymentImpl.class,
                BorderQueryPayImpl.class,
                CompanyQueryPayImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.payment.company.PaymentImpl.class,
                AchQueryPayImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach.PaymentImpl.class,
                CheckQueryPayImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check.PaymentImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp.PaymentImpl.class,
                PPQueryPayImpl.class,

                PretreatmentImpl.class

        );

    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence-ID creator is registered, so an empty list is returned.
        return Lists.newArrayList();
    }


    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // The explicit type argument pins the list's element type to the declared return type. It
        // holds the single detail sequence-ID creator.
        return Lists.<Class<? extends IBankDetailSeqIDCreator>>newArrayList(HSBL_DC_BankSeqIdCreator.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {

        // A new BankBusinessConfig is built on each call, so callers do not share one instance
        // through this method.
        return new BankBusinessConfig();
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        // Reports that transaction details for one account may carry more than one currency.
        return true;
    }


}
