package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * The property items a bank offers for configuration, with the choice lists its items share.
 */
public abstract class BankPropertyConfig {

    private static final String RES = "ebg-aqap-framework";

    public static final List<String> trueFalseEN = Collections.unmodifiableList(Arrays.asList("true", "false"));
    public static final List<String> falseTrueEN = Collections.unmodifiableList(Arrays.asList("false", "true"));
    public static final List<String> onOffEN = Collections.unmodifiableList(Arrays.asList("on", "off"));
    public static final List<String> offOnEN = Collections.unmodifiableList(Arrays.asList("off", "on"));
    public static final List<MultiLangEnumBridge> mlTrueFalseCN = Collections.unmodifiableList(Arrays.asList(
            new MultiLangEnumBridge("是", "BankPropertyConfig_0", RES), new MultiLangEnumBridge("否", "BankPropertyConfig_1", RES)));
    public static final List<MultiLangEnumBridge> mlFalseTrueCN = Collections.unmodifiableList(Arrays.asList(
            new MultiLangEnumBridge("否", "BankPropertyConfig_1", RES), new MultiLangEnumBridge("是", "BankPropertyConfig_0", RES)));
    public static final List<MultiLangEnumBridge> mlOnOffCN = Collections.unmodifiableList(Arrays.asList(
            new MultiLangEnumBridge("开启", "BankPropertyConfig_2", RES), new MultiLangEnumBridge("关闭", "BankPropertyConfig_3", RES)));
    public static final List<MultiLangEnumBridge> mlOffOnCN = Collections.unmodifiableList(Arrays.asList(
            new MultiLangEnumBridge("关闭", "BankPropertyConfig_3", RES), new MultiLangEnumBridge("开启", "BankPropertyConfig_2", RES)));
    public static final List<String> defaultTrue = Collections.unmodifiableList(Arrays.asList("true"));
    public static final List<String> defaultFalse = Collections.unmodifiableList(Arrays.asList("false"));
    public static final List<String> defaultOn = Collections.unmodifiableList(Arrays.asList("on"));
    public static final List<String> defaultOff = Collections.unmodifiableList(Arrays.asList("off"));

    /**
     * Refuses an empty value.
     */
    public static final PropertyChecker notNull = value -> value == null || value.trim().isEmpty()
            ? new MultiLangEnumBridge("该配置项不能为空。", "BankPropertyConfig_4", RES).getDescription() : null;

    /**
     * The shared items (receipts, payment mark, merged payments, Chinese salary purposes, today's
     * details, linked payments).
     */
    public static final PropertyConfigItem BANK_IS_RECEIPT = switchItem("bank_isReceipt", "是否下载电子回单", "BankPropertyConfig_5",
            BankPropertyConfigType.RECEIPT_PARAM, defaultFalse);
    public static final PropertyConfigItem BANK_IS_ADD_KD_FLAG = switchItem("bank_isAddKDFlag", "支付是否需要进行KD标记", "BankPropertyConfig_6",
            BankPropertyConfigType.PAY_BIZ_PARAM, defaultFalse);
    public static final PropertyConfigItem BANK_IS_MERGE_PAY = switchItem("bank_isMergePay", "是否支持合并支付", "BankPropertyConfig_7",
            BankPropertyConfigType.PAY_BIZ_PARAM, defaultFalse);
    public static final PropertyConfigItem BANK_IS_SALARY_USE_CN = switchItem("bank_isSalaryUseCN", "代发是否使用中文用途", "BankPropertyConfig_8",
            BankPropertyConfigType.PAY_FOR_SALARY_PARAM, defaultFalse);
    public static final PropertyConfigItem BANK_IS_COLLECT_TODAY_DETAIL = switchItem("bank_isCollectTodayDetail", "是否采集当日明细", "BankPropertyConfig_9",
            BankPropertyConfigType.BAL_DETAIL_PARAM, defaultTrue);
    public static final PropertyConfigItem BANK_IS_LINK_PAY = switchItem("bank_isLinkPay", "是否支持联动支付", "BankPropertyConfig_10",
            BankPropertyConfigType.PAY_BIZ_PARAM, defaultFalse);

    /**
     * Names of the ways a bank's cloud link can be opened (SAAS, NORMAL, PRE).
     */
    public static final MultiLangEnumBridge CLOUD_TYPE_KEY_S = new MultiLangEnumBridge("SaaS云直联", "BankPropertyConfig_11", RES);
    public static final MultiLangEnumBridge CLOUD_TYPE_KEY_N = new MultiLangEnumBridge("标准模式云直联", "BankPropertyConfig_12", RES);
    public static final MultiLangEnumBridge CLOUD_TYPE_KEY_Y = new MultiLangEnumBridge("前置机直联", "BankPropertyConfig_13", RES);

    /**
     * The shared items of the digital-currency (e-CNY) versions.
     */
    public static final PropertyConfigItem ECNY_IS_RECEIPT = switchItem("ecny_isReceipt", "数字人民币是否下载电子回单", "BankPropertyConfig_14",
            BankPropertyConfigType.RECEIPT_PARAM, defaultFalse);
    public static final PropertyConfigItem ECNY_IS_ADD_KD_FLAG = switchItem("ecny_isAddKDFlag", "数字人民币支付是否需要进行KD标记",
            "BankPropertyConfig_15", BankPropertyConfigType.PAY_BIZ_PARAM, defaultFalse);
    public static final PropertyConfigItem ECNY_IS_WALLET_TO_ACCOUNT = switchItem("ecny_isWalletToAccount", "是否支持钱包与账户互转",
            "BankPropertyConfig_16", BankPropertyConfigType.PAY_BIZ_PARAM, defaultFalse);

    private static PropertyConfigItem switchItem(String key, String name, String resKey, BankPropertyConfigType type,
                                                 List<String> defaults) {
        return PropertyConfigItem.builder()
                .key(key)
                .mlName(new MultiLangEnumBridge(name, resKey, RES))
                .mlSourceNames(mlTrueFalseCN)
                .sourceValues(trueFalseEN)
                .defaultValues(defaults)
                .type(type.getName())
                .mustInput(true)
                .build();
    }

    public abstract List<PropertyConfigItem> getAllPropertyConfigItems();

    /**
     * The bank version the items belong to; by default the current request's.
     */
    public String getBankVersionID() {
        EBContext context = EBContext.getContext();
        return context == null ? null : context.getBankVersionID();
    }

    public String getConfigName() {
        return getBankVersionID();
    }

    public String getConfigDesc() {
        return getBankVersionID();
    }

    public boolean isForeignBank() {
        return false;
    }

    public List<LinkPayConfig> getLinkPayConfigs() {
        return new ArrayList<>(0);
    }

    /**
     * The shared items every bank offers: whether receipts are downloaded.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems() {
        List<PropertyConfigItem> items = new ArrayList<>(8);
        items.add(BANK_IS_RECEIPT);
        return items;
    }

    /**
     * The shared items plus those the bank opts into: the payment mark and merged payments.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean addKDFlag, boolean mergePay) {
        return getBankAddtionalPropertyConfigItems(addKDFlag, mergePay, false, false, false);
    }

    /**
     * ... and Chinese purposes for salaries.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean addKDFlag, boolean mergePay,
                                                                        boolean salaryUseCN) {
        return getBankAddtionalPropertyConfigItems(addKDFlag, mergePay, salaryUseCN, false, false);
    }

    /**
     * ... and collecting today's details.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean addKDFlag, boolean mergePay,
                                                                        boolean salaryUseCN, boolean collectTodayDetail) {
        return getBankAddtionalPropertyConfigItems(addKDFlag, mergePay, salaryUseCN, collectTodayDetail, false);
    }

    /**
     * ... and linked payments.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean addKDFlag, boolean mergePay,
                                                                        boolean salaryUseCN, boolean collectTodayDetail,
                                                                        boolean linkPay) {
        List<PropertyConfigItem> items = getBankAddtionalPropertyConfigItems();
        if (addKDFlag) {
            items.add(BANK_IS_ADD_KD_FLAG);
        }
        if (mergePay) {
            items.add(BANK_IS_MERGE_PAY);
        }
        if (salaryUseCN) {
            items.add(BANK_IS_SALARY_USE_CN);
        }
        if (collectTodayDetail) {
            items.add(BANK_IS_COLLECT_TODAY_DETAIL);
        }
        if (linkPay) {
            items.add(BANK_IS_LINK_PAY);
        }
        return items;
    }

    /**
     * The shared items of the digital-currency versions the bank opts into.
     */
    public List<PropertyConfigItem> getEcnyBankAddtionalPropertyConfigItems(boolean receipt, boolean addKDFlag,
                                                                            boolean walletToAccount) {
        List<PropertyConfigItem> items = new ArrayList<>(3);
        if (receipt) {
            items.add(ECNY_IS_RECEIPT);
        }
        if (addKDFlag) {
            items.add(ECNY_IS_ADD_KD_FLAG);
        }
        if (walletToAccount) {
            items.add(ECNY_IS_WALLET_TO_ACCOUNT);
        }
        return items;
    }

    /**
     * Gives the bank's account type item (per account, key bank_accType) the bank's own kinds, in
     * place of any account type item in the list.
     */
    public static void specialAccNoTypeMl(List<PropertyConfigItem> items, List<MultiLangEnumBridge> names, List<String> values) {
        items.removeIf(item -> item != null && BankAcntPropertyConfig.ACC_TYPE.getKey().equals(item.getKey()));
        items.add(PropertyConfigItem.builder()
                .key(BankAcntPropertyConfig.ACC_TYPE.getKey())
                .mlName(BankAcntPropertyConfig.ACC_TYPE.getMlName())
                .mlSourceNames(names)
                .sourceValues(values)
                .defaultValues(values.isEmpty() ? null : new ArrayList<>(values.subList(0, 1)))
                .isAccNo(true)
                .type(BankPropertyConfigType.COMMON_PARAM.getName())
                .build());
    }

    /**
     * The account's type (bank_accType).
     */
    public static String getAccNoType(String accNo) {
        return BankAcntPropertyConfig.getAccType(accNo);
    }

    /**
     * Whether the account is a fixed deposit account.
     */
    public static boolean isFixedAcnt(String accNo) {
        return "fixed".equalsIgnoreCase(getAccNoType(accNo));
    }

    /**
     * The choice of what a payment's postscript and purpose carry to the bank (key
     * postscript_or_purpose).
     */
    public static PropertyConfigItem buildPOP(List<MultiLangEnumBridge> desc, List<MultiLangEnumBridge> names,
                                              List<String> values, List<String> defaults) {
        return PropertyConfigItem.builder()
                .key("postscript_or_purpose")
                .mlName(new MultiLangEnumBridge("用途/备注上送规则", "BankPropertyConfig_17", RES))
                .mlDesc(desc)
                .mlSourceNames(names)
                .sourceValues(values)
                .defaultValues(defaults)
                .mustInput(true)
                .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
                .build();
    }
}
