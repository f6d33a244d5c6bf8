/*
 * Declares the bank-specific settings for the PAB_OPA version and static readers for them. Three
 * PropertyConfigItem constants are built once at class load. getAllPropertyConfigItems hands them,
 * plus the shared additional items, to the framework. The static is/get methods then read each
 * item's current value.
 */
package kd.ebg.aqap.banks.pab.opa;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 平安银行配置
 */
public class PabOpaBankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        // Same version ID that PabOpaMetaDateImpl.metaDataInit sets.
        return "PAB_OPA";
    }

    /**
     * Free-text item with no fixed choices; isPurposeAsAbstract and isMergeAsAbstract compare its
     * value against purpose and merge, ignoring case.
     */
    private static final PropertyConfigItem PAB_OPA_DetailDesc = PropertyConfigItem.builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值。", "PabOpaBankBusinessConfig_0", "ebg-aqap-banks-pab-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值。", "PabOpaBankBusinessConfig_0", "ebg-aqap-banks-pab-opa")))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .build();

    /**
     * Holds the receipt-format choice, XML by default or FILE, stored under the key
     * PAB_OPA_isAddKDFlagToPay; getReceiptFormat returns its value.
     */
    private static final PropertyConfigItem PAB_OPA_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("PAB_OPA_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("平安银行电子回单格式", "PabOpaBankBusinessConfig_1", "ebg-aqap-banks-pab-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("获取回单选用的方式(需重启银企服务)：", "PabOpaBankBusinessConfig_13", "ebg-aqap-banks-pab-opa"),
                    new MultiLangEnumBridge("1)报文：通过XML报文获取回单信息通过套打模板生成，默认方式;", "PabOpaBankBusinessConfig_14", "ebg-aqap-banks-pab-opa"),
                    new MultiLangEnumBridge("2)文件：通过获取银行推送的回单zip文件包获取，需要部署【电子回单】应用配置", "PabOpaBankBusinessConfig_15", "ebg-aqap-banks-pab-opa")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("报文", "PabOpaBankBusinessConfig_5", "ebg-aqap-banks-pab-opa"),
                    new MultiLangEnumBridge("文件", "PabOpaBankBusinessConfig_6", "ebg-aqap-banks-pab-opa")))
            .sourceValues(Lists.newArrayList("XML","FILE"))
            .defaultValues(Lists.newArrayList("XML"))
            .mustInput(true)
            .build();

    /**
     * Holds the yes/no choice of adding the KD mark to payment summaries, using the inherited
     * false/true lists and defaultFalse; isAddKDFlagToPay reads it as a boolean.
     */
    private static final PropertyConfigItem PAB_OPA_RECEIPT_FORMAT = PropertyConfigItem.builder()
            .key("PAB_OPA_RECEIPT_FORMAT")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)","PabOpaBankBusinessConfig_7", "ebg-aqap-banks-pab-opa"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("支付是否需要进行KD标记，用于智能对账和识别金蝶的付款。","PabOpaBankBusinessConfig_16", "ebg-aqap-banks-pab-opa"),
                    new MultiLangEnumBridge("1)否 ：摘要不加入KD标记.默认方式;","PabOpaBankBusinessConfig_17", "ebg-aqap-banks-pab-opa"),
                    new MultiLangEnumBridge("2)是 ：摘要加入KD标记.","PabOpaBankBusinessConfig_18", "ebg-aqap-banks-pab-opa")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Lists.newArrayList returns a mutable ArrayList, which the addAll below needs; the three
        // own items come first in the returned order.
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(PAB_OPA_DetailDesc, PAB_OPA_isAddKDFlagToPay, PAB_OPA_RECEIPT_FORMAT);
        List<PropertyConfigItem> bankAddtionalPropertyConfigItems = getBankAddtionalPropertyConfigItems(false,false,false);
        propertyConfigItems.addAll(bankAddtionalPropertyConfigItems);
        return propertyConfigItems;
    }

    /**
     * 交易明细摘要取值配置为purpose时返回true
     */
    public static boolean isPurposeAsAbstract() {
        // A null value gives false, because equalsIgnoreCase with a null argument returns false; a
        // value of PURPOSE gives true.
        return "purpose".equalsIgnoreCase(PAB_OPA_DetailDesc.getCurrentValue());
    }

    /**
     * 交易明细摘要取值配置为merge时返回true
     */
    public static boolean isMergeAsAbstract() {
        // No value matches both purpose and merge, so at most one of these two readers returns
        // true.
        return "merge".equalsIgnoreCase(PAB_OPA_DetailDesc.getCurrentValue());
    }

    /**
     * 支付是否需要加入KD标记
     */
    public static boolean isAddKDFlagToPay() {
        // Reads the KD-mark item, not the item keyed PAB_OPA_isAddKDFlagToPay.
        return PAB_OPA_RECEIPT_FORMAT.getCurrentValueAsBoolean();
    }

    /**
     * 获取平安回单的格式。
     */
    public static String getReceiptFormat() {
        // Returns the raw string, one of the source values XML or FILE, from the item keyed
        // PAB_OPA_isAddKDFlagToPay.
        return PAB_OPA_isAddKDFlagToPay.getCurrentValue();
    }
}
