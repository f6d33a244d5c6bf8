/*
 * Declares this bank's version identifier and the property items it offers for configuration. The
 * list of items is the parent's additional items plus one required pay-business flag that decides
 * whether payment summaries get a KD mark. Other code reads that flag's current value through the
 * static isAddKDFlagToPay accessor.
 */
package kd.ebg.aqap.banks.lzccb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return "LZCCB_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the parent's additional items, built with three false arguments, and appends
        // the KD-flag item, so the returned list is the parent's items followed by this one.
        List<PropertyConfigItem> list = super.getBankAddtionalPropertyConfigItems(false, false, false);
        list.add(lzccb_dc_isAddKDFlagToPay);
        return list;
    }

    /**
     * Offers the parent's false/true source values with their localized names and uses the
     * parent's defaultTrue as the default. It is typed as a pay business parameter and marked as
     * required input.
     */
    private static final PropertyConfigItem lzccb_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("lzccb_dc_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("支付是否需要进行KD标记", "BankBusinessConfig_0", "ebg-aqap-banks-lzccb-dc", new Object[0]), "BankBusinessConfig_0", "ebg-aqap-banks-lzbc-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge(ResManager.loadKDString("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款):", "BankBusinessConfig_1", "ebg-aqap-banks-lzccb-dc", new Object[0]), "BankBusinessConfig_1", "ebg-aqap-banks-lzbc-dc"),
                    new MultiLangEnumBridge(ResManager.loadKDString("1)否 ：摘要不加入KD标记，默认方式;", "BankBusinessConfig_2", "ebg-aqap-banks-lzccb-dc", new Object[0]), "BankBusinessConfig_2", "ebg-aqap-banks-lzbc-dc"),
                    new MultiLangEnumBridge(ResManager.loadKDString("2)是 ：摘要加入KD标记.", "BankBusinessConfig_3", "ebg-aqap-banks-lzccb-dc", new Object[0]), "BankBusinessConfig_3", "ebg-aqap-banks-lzbc-dc")
            ))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultTrue)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Reads the configured value at call time, so a change to the setting shows up on the next
     * call without keeping any state here.
     */
    public static boolean isAddKDFlagToPay() {
        return lzccb_dc_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }
}
