/*
 * Declares the business settings for the "WZB_OPA" bank version. The settings are one required
 * choice that decides whether payment summaries carry a KD mark, plus the inherited additional
 * properties with the salary-payment switch removed. getAllPropertyConfigItems builds the list
 * that is offered for configuration. The static isAddKDFlagToPay reads the current value of that
 * same shared item when a payment needs it.
 */
package kd.ebg.aqap.banks.wzb.opa;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class WzbOpaBankBusinessConfig extends BankPropertyConfig {
    @Override
    public boolean isForeignBank() {
        return true;
    }

    /**
     * Static item shared by every instance of the class. Its two values "addKDFlag" and "normal"
     * pair by position with the two localized labels. "normal" is the default, and a value must be
     * chosen.
     */
    private static final PropertyConfigItem wzb_opa_isAddKDFlagToPay =
            PropertyConfigItem.builder().key("wzb_opa_isAddKDFlagToPay")
                    .mlName(
                            new MultiLangEnumBridge(ResManager.loadKDString("支付是否需要进行KD标记。", "WzbOpaBankBusinessConfig_0", "ebg-aqap-banks-wzb-opa"),
                                    "BankBusinessConfig_12", "ebg-aqap-banks-cmbc-dc"))
                    .mlDesc(Lists.newArrayList(
                            new MultiLangEnumBridge(ResManager.loadKDString("支付是否需要进行KD标记(摘要中加入KD标记,区分付款是否由银企发起):", "WzbOpaBankBusinessConfig_1", "ebg-aqap-banks-wzb-opa"),
                                    "BankBusinessConfig_73", "ebg-aqap-banks-cmbc-dc"),
                            new MultiLangEnumBridge(ResManager.loadKDString("1)是 ：摘要加入KD标记", "WzbOpaBankBusinessConfig_2", "ebg-aqap-banks-wzb-opa"),
                                    "BankBusinessConfig_74", "ebg-aqap-banks-cmbc-dc"),
                            new MultiLangEnumBridge(ResManager.loadKDString("2)否 ：摘要不加入KD标记，默认方式", "WzbOpaBankBusinessConfig_3", "ebg-aqap-banks-wzb-opa"),
                                    "BankBusinessConfig_75", "ebg-aqap-banks-cmbc-dc")
                    ))
                    .mlSourceNames(Lists.newArrayList(
                            new MultiLangEnumBridge(ResManager.loadKDString("是", "WzbOpaBankBusinessConfig_4", "ebg-aqap-banks-wzb-opa"),
                                    "BankBusinessConfig_2", "ebg-aqap-banks-cmbc-dc"),
                            new MultiLangEnumBridge(ResManager.loadKDString("否", "WzbOpaBankBusinessConfig_5", "ebg-aqap-banks-wzb-opa"),
                                    "BankBusinessConfig_3", "ebg-aqap-banks-cmbc-dc")))
                    .sourceValues(
                            Lists.newArrayList("addKDFlag", "normal")
                    )
                    .defaultValues(Lists.newArrayList("normal"))
                    .mustInput(Boolean.TRUE).build();

    @Override
    public String getBankVersionID() {
        return "WZB_OPA";
    }



    /**
     * Case-insensitive match against "addKDFlag", so "ADDKDFLAG" also gives true. Any other value
     * gives false, including the default "normal" and a null current value, since equalsIgnoreCase
     * returns false for null.
     */
    public static boolean isAddKDFlagToPay() throws EBServiceException {
        return "addKDFlag".equalsIgnoreCase(wzb_opa_isAddKDFlagToPay.getCurrentValue());
    }


    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the base class's additional items with both flags false. It then removes the
        // item keyed IS_OPEN_PAY_FOR_SALARY, so that option is not offered for this bank version.
        List<PropertyConfigItem> list = super.getBankAddtionalPropertyConfigItems(false,false);
        list = list.stream().filter(item -> !"IS_OPEN_PAY_FOR_SALARY".equals(item.getKey())).collect(Collectors.toList());
        // The KD-mark item is appended after all inherited items, so it appears last.
        list.addAll(Lists.newArrayList(
                wzb_opa_isAddKDFlagToPay
            ));
        return list;
    }
}
