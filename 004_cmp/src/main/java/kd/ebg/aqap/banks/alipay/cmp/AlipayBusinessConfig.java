/*
 * Defines the configurable settings for the Alipay channel as static PropertyConfigItem constants,
 * hands them to the property framework in a fixed order through getAllPropertyConfigItems, and
 * offers static helpers that read their current values. Items that are not marked isAccNo, such as
 * the KD flag, payment interface choice and serial-number source, are read through getCurrentValue
 * with no account. The items marked isAccNo(true) that have a getter are read through
 * getCurrentValueWithObjectID keyed by an account number, so each account can carry its own PID,
 * key, appId and signing settings. The uploaded key and certificate items are private and have no
 * getter here; this class exposes them only through the list.
 */
package kd.ebg.aqap.banks.alipay.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Bank property configuration for the Alipay channel; it overrides the version ID and the full
 * item list, and every constant and helper below is static, so the values are shared across
 * instances.
 */
public class AlipayBusinessConfig extends BankPropertyConfig {

    /**
     * Identifies which bank version this configuration belongs to.
     */
    @Override
    public String getBankVersionID() {
        // A fixed literal, so every instance reports the same ID regardless of state.
        return "ALIPAY_CMP";
    }

    /**
     * Builds the complete set of configurable items this channel exposes, Alipay-specific ones
     * first and framework-supplied ones after.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // A fresh list is built on each call, so callers can modify it without touching the static
        // constants.
        List<PropertyConfigItem> propertyConfigItems;
        // Static fields are initialised when the class loads, before any instance exists, so every
        // constant here is non-null even though the fields are declared further down. The order is
        // payment options, then the uploaded keys and certificates, then signing options, account
        // identifiers and the serial-number source. Any new item must be added here as well, or it
        // will not appear in the returned list.
        propertyConfigItems = Lists
                .newArrayList(alipay_cmp_isAddKDFlagToPay, alipay_cmp_payChoose, alipay_public_key,alipay_app_public_cert,alipay_public_cert, alipay_root_cert,alipay_app_private_key, alipay_cmp_signType,
                        alipay_cmp_encryptedType, alipay_pid, alipay_cmp_appId, alipay_md5Key, alipay_cmp_detailSerialNo);
        // Appends the additional items supplied by the base class after the Alipay ones, passing
        // false for all three flags; the meaning of those flags lives in BankPropertyConfig.
        propertyConfigItems.addAll(getBankAddtionalPropertyConfigItems(false, false,false));
        // Returns the combined list: 13 Alipay items followed by whatever the base class added.
        return propertyConfigItems;
    }

    /**
     * 全局属性:支付时是否需要加入KD标记(摘要) :默认值normal
     */
    public static final PropertyConfigItem alipay_cmp_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("alipay_cmp_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "AlipayBusinessConfig_0", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付是否需要进行KD标记(摘要中加入KD标记,区分付款是否由银企发起):",
                            "AlipayBusinessConfig_1", "ebg-aqap-banks-alipay-cmp"),
                    new MultiLangEnumBridge("1)是 ：支付时在付款摘要属性中加入KD标记，摘要中将显示KD标记字符串；业务系统将通过KD标记将付款单据与交易明细关联。",
                            "AlipayBusinessConfig_2", "ebg-aqap-banks-alipay-cmp"),
                    new MultiLangEnumBridge("2)否 ：在支付时不加入KD标记，默认方式",
                            "AlipayBusinessConfig_3", "ebg-aqap-banks-alipay-cmp")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("是", "AlipayBusinessConfig_4", "ebg-aqap-banks-alipay-cmp"),
                    new MultiLangEnumBridge("否", "AlipayBusinessConfig_5", "ebg-aqap-banks-alipay-cmp")))
            .sourceValues(Lists.newArrayList("addKDFlag", "normal")).defaultValues(Lists.newArrayList("normal"))
            .mustInput(true).build();

    //付款接口选择
    /**
     * 支付是否走新接口, 默认为选中老接口标志("old")
     */
    public static final PropertyConfigItem alipay_cmp_payChoose = PropertyConfigItem.builder()
            .key("alipay_cmp_payChoose")
            .mlName(new MultiLangEnumBridge("付款接口选择", "AlipayBusinessConfig_6", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("付款接口选择:",
                            "AlipayBusinessConfig_7", "ebg-aqap-banks-alipay-cmp"),
                    new MultiLangEnumBridge("1)旧接口：batch_trans_notify_no_pwd（批量付款到支付宝账户无密接口），默认方式",
                            "AlipayBusinessConfig_8", "ebg-aqap-banks-alipay-cmp"),
                    new MultiLangEnumBridge("2)新接口：alipay.fund.trans.uni.transfer（统一转账接口）",
                            "AlipayBusinessConfig_9", "ebg-aqap-banks-alipay-cmp")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("旧接口", "AlipayBusinessConfig_10", "ebg-aqap-banks-alipay-cmp"),
                    new MultiLangEnumBridge("新接口", "AlipayBusinessConfig_11", "ebg-aqap-banks-alipay-cmp")))
            .sourceValues(Lists.newArrayList("old", "new")).defaultValues(Lists.newArrayList("old"))
            .mustInput(true).build();

    /**
     * 支付宝公钥
     **/
    private static final PropertyConfigItem alipay_public_key = PropertyConfigItem.builder()
            .key("alipay_public_key")
            .mlName(new MultiLangEnumBridge("支付宝公钥", "AlipayBusinessConfig_12", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付宝公钥（支付宝公钥，非应用公钥！官网下载的CSR文件内）,签名方式为普通公钥时必须上传",
                    "AlipayBusinessConfig_13", "ebg-aqap-banks-alipay-cmp")))
            .type(BankPropertyConfigType.UPLOAD_PARAM.getName())
            .mustInput(false)
            .readonly(false).isAccNo(true)
            .build();

    /**
     * 应用公钥证书
     */
    private static final PropertyConfigItem alipay_app_public_cert = PropertyConfigItem.builder()
            .key("alipay_app_public_cert")
            .mlName(new MultiLangEnumBridge("应用公钥证书", "AlipayBusinessConfig_14", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("应用公钥证书。签名方式为公钥证书时必须上传。",
                    "AlipayBusinessConfig_15", "ebg-aqap-banks-alipay-cmp")))
            .type(BankPropertyConfigType.UPLOAD_PARAM.getName())
            .mustInput(false)
            .readonly(false).isAccNo(true)
            .build();
    /**
     * 支付宝公钥证书
     */
    private static final PropertyConfigItem alipay_public_cert = PropertyConfigItem.builder()
            .key("alipay_public_cert")
            .mlName(new MultiLangEnumBridge("支付宝公钥证书", "AlipayBusinessConfig_16", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付宝公钥证书。签名方式为公钥证书时必须上传。",
                    "AlipayBusinessConfig_17", "ebg-aqap-banks-alipay-cmp")))
            .type(BankPropertyConfigType.UPLOAD_PARAM.getName())
            .mustInput(false)
            .readonly(false).isAccNo(true)
            .build();
    /**
     * 支付宝根证书
     */
    private static final PropertyConfigItem alipay_root_cert = PropertyConfigItem.builder()
            .key("alipay_root_cert")
            .mlName(new MultiLangEnumBridge("支付宝根证书", "AlipayBusinessConfig_18", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付宝根证书。签名方式为公钥证书时必须上传。",
                    "AlipayBusinessConfig_19", "ebg-aqap-banks-alipay-cmp")))
            .type(BankPropertyConfigType.UPLOAD_PARAM.getName())
            .mustInput(false)
            .readonly(false).isAccNo(true)
            .build();


    /**
     * 支付宝应用私钥
     **/
    private static final PropertyConfigItem alipay_app_private_key = PropertyConfigItem.builder()
            .key("alipay_app_private_key")
            .mlName(new MultiLangEnumBridge("支付宝应用私钥", "AlipayBusinessConfig_20", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付宝应用私钥，使用对账单和统一转账功能必须配置。",
                    "AlipayBusinessConfig_21", "ebg-aqap-banks-alipay-cmp")))
            .type(BankPropertyConfigType.UPLOAD_PARAM.getName())
            .mustInput(false)
            .readonly(false).isAccNo(true)
            .build();

    /**
     * 支付宝商户签约帐号PID
     **/
    public static final PropertyConfigItem alipay_pid = PropertyConfigItem.builder()
            .key("alipay_pid")
            .mlName(new MultiLangEnumBridge("支付宝商户签约帐号PID", "AlipayBusinessConfig_22", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付宝商户签约帐号PID",
                    "AlipayBusinessConfig_22", "ebg-aqap-banks-alipay-cmp")))
            .isAccNo(true)
            .type(BankPropertyConfigType.COMMON_PARAM.getName())
            .build();

    /**
     * 支付宝MD5密钥
     **/
    public static final PropertyConfigItem alipay_md5Key = PropertyConfigItem.builder()
            .key("alipay_md5Key")
            .mlName(new MultiLangEnumBridge("支付宝MD5密钥", "AlipayBusinessConfig_23", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付宝MD5密钥",
                    "AlipayBusinessConfig_23", "ebg-aqap-banks-alipay-cmp")))
            .type(BankPropertyConfigType.COMMON_PARAM.getName())
            .isAccNo(true)
            .build();

    /**
     * 支付宝应用ID
     */
    public static final PropertyConfigItem alipay_cmp_appId = PropertyConfigItem.builder()
            .key("alipay_cmp_appId")
            .mlName(new MultiLangEnumBridge("支付宝应用ID，即appId。使用对账单功能和统一转账支付必须配置", "AlipayBusinessConfig_24", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付宝应用ID，即appId。使用对账单功能和统一转账支付必须配置",
                    "AlipayBusinessConfig_24", "ebg-aqap-banks-alipay-cmp")))
            .type(BankPropertyConfigType.COMMON_PARAM.getName())
            .isAccNo(true)
            .build();

    /**
     * 签名方式: 公钥证书(cert)或普通公钥(normal)
     **/
    public static final PropertyConfigItem alipay_cmp_signType = PropertyConfigItem.builder()
            .key("alipay_cmp_signType")
            .mlName(new MultiLangEnumBridge("签名方式", "AlipayBusinessConfig_25", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("签名方式，使用统一转账支付功能必须选择公钥证书方式。",
                    "AlipayBusinessConfig_26", "ebg-aqap-banks-alipay-cmp")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("公钥证书", "AlipayBusinessConfig_27", "ebg-aqap-banks-alipay-cmp"),
                    new MultiLangEnumBridge("普通公钥", "AlipayBusinessConfig_28", "ebg-aqap-banks-alipay-cmp")))
            .sourceValues(Lists.newArrayList("cert", "normal"))
            .defaultValues(Lists.newArrayList("normal"))
            .isAccNo(true)
            .build();

    /**
     * 签名加密算法
     **/
    public static final PropertyConfigItem alipay_cmp_encryptedType = PropertyConfigItem.builder()
            .key("alipay_cmp_encryptedType")
            .mlName(new MultiLangEnumBridge("签名算法", "AlipayBusinessConfig_29", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("签名算法，支付宝推荐使用RSA2加密。",
                    "AlipayBusinessConfig_30", "ebg-aqap-banks-alipay-cmp")))
            .sourceNames(Lists.newArrayList("RSA2", "RSA"))
            .sourceValues(Lists.newArrayList("RSA2", "RSA"))
            .defaultValues(Lists.newArrayList("RSA2"))
            .isAccNo(true)
            .build();

    /**
     * 银行流水号取值
     * 1）财务流水号；2）商户订单号；
     */
    public static final PropertyConfigItem alipay_cmp_detailSerialNo = PropertyConfigItem.builder()
            .key("alipay_cmp_detailSerialNo")
            .mlName(new MultiLangEnumBridge("银行流水号取值", "AlipayBusinessConfig_31", "ebg-aqap-banks-alipay-cmp"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("支付宝交易明细查询银行流水号取值:" ,"AlipayBusinessConfig_32", "ebg-aqap-banks-alipay-cmp"),
                    new MultiLangEnumBridge("1）财务流水号；默认选项；" ,"AlipayBusinessConfig_33", "ebg-aqap-banks-alipay-cmp"),
                    new MultiLangEnumBridge("2）商户订单号；" ,"AlipayBusinessConfig_34", "ebg-aqap-banks-alipay-cmp")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("1）财务流水号；默认选项；" ,"AlipayBusinessConfig_33", "ebg-aqap-banks-alipay-cmp"),
                    new MultiLangEnumBridge("2）商户订单号；" ,"AlipayBusinessConfig_34", "ebg-aqap-banks-alipay-cmp")))
            .sourceValues(Lists.newArrayList("default", "new"))
            .defaultValues(Lists.newArrayList("default"))
            .type(BankPropertyConfigType.BAL_DETAIL_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Global switch telling the payment path whether to put the KD marker into the payment
     * summary.
     */
    public static boolean isAddKDFlagToPay() {
        // The comparison ignores case, so a stored "ADDKDFLAG" also yields true, while the default
        // "normal" or any other value yields false. The literal is placed first, so a null current
        // value returns false instead of throwing.
        return "addKDFlag".equalsIgnoreCase(alipay_cmp_isAddKDFlagToPay.getCurrentValue());
    }
    /**
     * Despite the boolean-sounding name, this returns the raw option value, either "old" (the
     * default, batch no-password interface) or "new" (unified transfer interface), and callers
     * must compare the string themselves.
     */
    public static String isNewPay() {
        // A global value, not keyed by account, so one choice applies to every Alipay account.
        return alipay_cmp_payChoose.getCurrentValue();
    }

    /**
     * Returns the merchant PID stored for the given account; the item is marked isAccNo, so each
     * account number has its own value.
     */
    public static String getPid(String accNo) {
        // Looks up the value by the account number passed in; a different accNo gives a separately
        // stored PID.
        return alipay_pid.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Per-account MD5 key, read the same way as the PID.
     */
    public static String getMd5Key(String accNo) {
        return alipay_md5Key.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Per-account application ID; according to the item description, it is needed for statements
     * and unified transfer payments.
     */
    public static String getAppId(String accNo) {
        return alipay_cmp_appId.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Per-account signing mode: "cert" (certificate mode, which per the descriptions needs the app
     * public, Alipay public and root certificates uploaded) or "normal" (plain public key, which
     * needs the Alipay public key). The item's default is "normal".
     */
    public static String getSignType(String accNo) {
        // Callers receive the raw option value and must branch on "cert" or "normal" themselves.
        return alipay_cmp_signType.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Per-account signature algorithm, one of "RSA2" (the default) or "RSA"; the same strings
     * serve as display names and stored values.
     */
    public static String getEncryptedType(String accNo) {
        return alipay_cmp_encryptedType.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Tells the transaction-detail query which field to use as the bank serial number: true
     * selects the merchant order number, false selects the default financial serial number.
     */
    public static boolean isNewDetailSerialNoConfig() {
        // The comparison is exact and case-sensitive, with the literal first, so only the stored
        // value "new" gives true. The default "default", a null value, or "NEW" all give false.
        return "new".equals(alipay_cmp_detailSerialNo.getCurrentValue());
    }
}
