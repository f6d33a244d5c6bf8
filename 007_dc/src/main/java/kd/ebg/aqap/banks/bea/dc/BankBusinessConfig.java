/*
 * Declares this bank's only extra setting, a required yes/no switch bea_dc_isAddKDFlagToPay that
 * defaults to false. It is listed after the common additional items. Callers read it through the
 * static isAddKDFlagToPay, and the class also marks the bank as foreign.
 */
package kd.ebg.aqap.banks.bea.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * The description says the mark helps smart reconciliation; when on, the e-receipt summary
     * carries the KD mark and the payment summary gets longer.
     */
    public static final PropertyConfigItem bea_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("bea_dc_isAddKDFlagToPay")//支付是否需要KD智能对账标记
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_0", "ebg-aqap-banks-bea-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款,影响:电子回单摘要会附带KD标记,付款摘要长度增加)", "BankBusinessConfig_4", "ebg-aqap-banks-bea-dc"),
                    new MultiLangEnumBridge("1)否 ：摘要不加入KD标记，默认方式;", "BankBusinessConfig_5", "ebg-aqap-banks-bea-dc"),
                    new MultiLangEnumBridge("2)是 ：摘要加入KD标记.", "BankBusinessConfig_6", "ebg-aqap-banks-bea-dc")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .build();

    public static boolean isAddKDFlagToPay() {
        return bea_dc_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The common items come first, so the bank's own item ends up last in the list.
        List<PropertyConfigItem> configItemList = getBankAddtionalPropertyConfigItems(false, false);
        configItemList.addAll(Lists.newArrayList(bea_dc_isAddKDFlagToPay));
        return configItemList;
    }

    @Override
    public boolean isForeignBank() {
        return true;
    }
}
