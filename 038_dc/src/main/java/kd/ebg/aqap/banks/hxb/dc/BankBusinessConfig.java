/*
 * Declares the HXB_DC property items and the static getters that read them. flag builds yes/no
 * items and text builds free-text items with a default; every item is created once, as a static
 * field. getAllPropertyConfigItems adds these items after the base class's additional items, and
 * the getters return each item's current value through PropertyConfigItem.
 */
package kd.ebg.aqap.banks.hxb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Property items of the HXB_DC version. The payment-routing keys are the ones PretreatmentImpl
 * reads through assertBusinessConfig.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    private static final String RES = "ebg-aqap-banks-hxb-dc";

    /**
     * Builds a required yes/no item that shows mlFalseTrueCN, stores falseTrueEN and defaults to
     * false; the name and the description share one text and resource code.
     */
    private static PropertyConfigItem flag(String key, String name, String code) {
        return PropertyConfigItem.builder().key(key)
                .mlName(new MultiLangEnumBridge(name, code, RES))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(name, code, RES)))
                .mlSourceNames(mlFalseTrueCN).sourceValues(falseTrueEN).defaultValues(defaultFalse)
                .mustInput(true).build();
    }

    /**
     * Builds a text item without mustInput whose only default is the given value; that default is
     * "" for every key here except hxb_dc_CompanySelect.
     */
    private static PropertyConfigItem text(String key, String name, String code, String defaultValue) {
        return PropertyConfigItem.builder().key(key)
                .mlName(new MultiLangEnumBridge(name, code, RES))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(name, code, RES)))
                .defaultValues(Lists.newArrayList(defaultValue)).build();
    }

    private static final PropertyConfigItem ADD_KD_FLAG = flag("hxb_dc_isAddKDFlagToPay", "支付是否需要进行KD标记", "BankBusinessConfig_0");
    private static final PropertyConfigItem FILE_RECEIPT = flag("hxb_dc_isFileReceipt", "是否使用文件方式获取电子回单", "BankBusinessConfig_1");
    private static final PropertyConfigItem NEW_MATCH_RULE = flag("hxb_dc_useNewMatchRule", "是否使用新的回单匹配规则", "BankBusinessConfig_2");
    private static final PropertyConfigItem USE_8012 = flag("hxb_dc_use8012", "当日明细是否使用8012接口", "BankBusinessConfig_3");
    private static final PropertyConfigItem TRANSFER_TO_COMPANY = flag("transferToCompany", "头寸调拨是否按对公付款处理", "BankBusinessConfig_4");
    private static final PropertyConfigItem TRANS_CHANNEL = text("hxb_dc_transChannel", "跨行转账汇路(big/same/其他)", "BankBusinessConfig_5", "");
    private static final PropertyConfigItem PAYMENT_MODEL = text("HXB_DC_PAYMENT_MODEL", "付款接口(payment_single/payment_authorized/其他)", "BankBusinessConfig_6", "");
    /**
     * Defaults to "1"; the item's name describes "2" as sending every company payment as a
     * same-bank transfer.
     */
    private static final PropertyConfigItem COMPANY_SELECT = text("hxb_dc_CompanySelect", "对公付款方式(2:均走同行转账)", "BankBusinessConfig_7", "1");
    private static final PropertyConfigItem OTHER_SALARY_MODEL = text("HXB_DC_OTHER_SALARY_MODEL", "跨行代发接口(xhj8044/其他)", "BankBusinessConfig_8", "");

    @Override
    public String getBankVersionID() {
        return "HXB_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The base items come first, then these nine in the order written here.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();
        list.addAll(Lists.newArrayList(ADD_KD_FLAG, FILE_RECEIPT, NEW_MATCH_RULE, USE_8012, TRANSFER_TO_COMPANY,
                TRANS_CHANNEL, PAYMENT_MODEL, COMPANY_SELECT, OTHER_SALARY_MODEL));
        return list;
    }

    public static boolean isAddKDFlagToPay() {
        // Returns ADD_KD_FLAG's value as a boolean; the item's default is false.
        return ADD_KD_FLAG.getCurrentValueAsBoolean();
    }

    public static boolean isFileReceipt() {
        return FILE_RECEIPT.getCurrentValueAsBoolean();
    }

    /**
     * The value configured for the current request's bank login (the given login and tenant are
     * the ones the request runs under).
     */
    public static boolean isUseNewMatchRule(String bankLoginId, String tenantId) {
        return NEW_MATCH_RULE.getCurrentValueAsBoolean();
    }

    public static boolean is8012Ifaze() {
        return USE_8012.getCurrentValueAsBoolean();
    }

    public static String getTransChannal() {
        // Returns the raw text of hxb_dc_transChannel, which defaults to ""; nothing here trims it
        // or changes its case.
        return TRANS_CHANNEL.getCurrentValue();
    }
}
