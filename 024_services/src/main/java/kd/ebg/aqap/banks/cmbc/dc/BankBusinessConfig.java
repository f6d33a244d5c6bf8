/*
 * Declares the CMBC_DC bank properties: six yes/no items built by flag and five text items built
 * by text. It registers them after the inherited additional items and reads their current values
 * through static accessors. bank_accType and cmbc_dc_payeeAcctType are per-account items, read
 * with an account number as object id.
 */
package kd.ebg.aqap.banks.cmbc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Property items of the CMBC_DC version. The routing keys are the ones PretreatmentImpl reads
 * through assertBusinessConfig / assertAccountConfig.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Resource group of every name and description below.
     */
    private static final String RES = "ebg-aqap-banks-cmbc-dc";

    /**
     * Mandatory yes/no item choosing between the false/true source values, false by default; name
     * and description use the same text.
     */
    private static PropertyConfigItem flag(String key, String name, String code) {
        return PropertyConfigItem.builder().key(key)
                .mlName(new MultiLangEnumBridge(name, code, RES))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(name, code, RES)))
                .mlSourceNames(mlFalseTrueCN).sourceValues(falseTrueEN).defaultValues(defaultFalse)
                .mustInput(true).build();
    }

    /**
     * Text item with no fixed choices. A null default gives an empty default list, while "" gives
     * one empty default; perAccount marks the value as set per account number.
     */
    private static PropertyConfigItem text(String key, String name, String code, String defaultValue, boolean perAccount) {
        return PropertyConfigItem.builder().key(key)
                .mlName(new MultiLangEnumBridge(name, code, RES))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(name, code, RES)))
                .defaultValues(defaultValue == null ? Lists.newArrayList() : Lists.newArrayList(defaultValue))
                .isAccNo(perAccount).build();
    }

    private static final PropertyConfigItem DETAIL_INTERFACE = text("cmbc_dc_detailInterface", "明细接口(detailLoad/其他)", "BankBusinessConfig_0", "detailLoad", false);
    private static final PropertyConfigItem CYBER_FLAG = flag("cmbc_dc_cyberFlag", "跨行转账是否走网银互联", "BankBusinessConfig_1");
    private static final PropertyConfigItem ADD_KD_FLAG = flag("cmbc_dc_isAddKDFlagToPay", "支付是否需要进行KD标记", "BankBusinessConfig_2");
    private static final PropertyConfigItem USE_ONLINE = flag("cmbc_dc_useOnline", "是否使用在线支付接口", "BankBusinessConfig_3");
    private static final PropertyConfigItem DIFF_BANK_INDIVIDUAL_BATCH = flag("cmbc_dc_isDiffBankIndividual2BatchPay", "跨行对私是否走批量接口", "BankBusinessConfig_4");
    private static final PropertyConfigItem COMPANY_BATCH = flag("cmbc_dc_is2BatchPay", "对公付款是否走批量接口", "BankBusinessConfig_5");
    private static final PropertyConfigItem SALARY_NEW = flag("cmbc_dc_isSalary2NewInterface", "代发是否使用新接口", "BankBusinessConfig_6");
    /**
     * Its default is one empty value, unlike SUBAC_LIST, which has no default at all.
     */
    private static final PropertyConfigItem SINGLE_AGENCY = text("CMBC_SINGLE_AGENCY_PAY_SELECT", "单笔代付方式(CostReimb/其他)", "BankBusinessConfig_7", "", false);
    private static final PropertyConfigItem ACC_TYPE = text("bank_accType", "账户类型(normal/virtual)", "BankBusinessConfig_8", "normal", true);
    private static final PropertyConfigItem SUBAC_LIST = text("inner_bank_subac_list", "子公司账户列表", "BankBusinessConfig_9", null, false);
    private static final PropertyConfigItem PAYEE_ACCT_TYPE = text("cmbc_dc_payeeAcctType", "收款账户类型(1:本行卡 2:存折)", "BankBusinessConfig_10", "1", true);

    @Override
    public String getBankVersionID() {
        return "CMBC_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The eleven items are appended to the list that getBankAddtionalPropertyConfigItems
        // returns, so that list must be modifiable.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();
        list.addAll(Lists.newArrayList(DETAIL_INTERFACE, CYBER_FLAG, ADD_KD_FLAG, USE_ONLINE, DIFF_BANK_INDIVIDUAL_BATCH,
                COMPANY_BATCH, SALARY_NEW, SINGLE_AGENCY, ACC_TYPE, SUBAC_LIST, PAYEE_ACCT_TYPE));
        return list;
    }

    public static String getDetailInterface() {
        return DETAIL_INTERFACE.getCurrentValue();
    }

    public static boolean isCyberFlag() {
        return CYBER_FLAG.getCurrentValueAsBoolean();
    }

    public static boolean isAddKDFlagToPay() {
        return ADD_KD_FLAG.getCurrentValueAsBoolean();
    }

    public static boolean isUseOnlinePay() {
        return USE_ONLINE.getCurrentValueAsBoolean();
    }

    /** An account whose bank_accType is "virtual". */
    public static boolean isVirtualAccount(String accNo) {
        // equalsIgnoreCase on a null value is false, so an account with no value counts as not
        // virtual, and "Virtual" counts as virtual.
        return "virtual".equalsIgnoreCase(ACC_TYPE.getCurrentValueWithObjectID(accNo));
    }

    /** A payer account listed (one value each, or comma separated) in inner_bank_subac_list. */
    public static boolean isCompanySubAc(String accNo) {
        // A null account never matches.
        if (accNo == null) {
            return false;
        }
        for (String value : SUBAC_LIST.getCurrentValues()) {
            // Each stored value is split on runs of ASCII or full-width commas, semicolons or
            // whitespace, so "001，002 003" gives 001, 002 and 003. A null value adds nothing.
            for (String one : value == null ? new String[0] : value.split("[,，;\\s]+")) {
                // Exact match after trimming, with no case folding or prefix match.
                if (accNo.equals(one.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The payee account's type for cost reimbursement (per payee account, "1" by default). */
    public static String getPayeeAcctType(String incomeAccNo) {
        // Keyed by the payee's account, not the payer's.
        return PAYEE_ACCT_TYPE.getCurrentValueWithObjectID(incomeAccNo);
    }
}
