/*
 * Defines this bank's business-extension settings as property config items and hands them, with
 * the base class's additional items, to the configuration framework. Callers read the pay-flag
 * setting through a static accessor that returns its current value as a boolean.
 */
package kd.ebg.aqap.banks.cdcb.cms;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 业务扩展配置
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Mandatory pay-business setting whose choices come from the inherited false/true source
     * lists, with its default taken from the inherited defaultTrue constant.
     */
    private static final PropertyConfigItem isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记","BankBusinessConfig_0","ebg-aqap-banks-cdcb-cms"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款，影响:电子回单摘要会附带KD标记，付款摘要长度增加):","BankBusinessConfig_1","ebg-aqap-banks-cdcb-cms"),
                    new MultiLangEnumBridge("1)否 ：摘要不加入KD标记，默认方式","BankBusinessConfig_2","ebg-aqap-banks-cdcb-cms"),
                    new MultiLangEnumBridge("2)是 ：摘要加入KD标记","BankBusinessConfig_3","ebg-aqap-banks-cdcb-cms")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultTrue)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();
    /**
     * Reads the item's current value on every call instead of caching it.
     */
    public static boolean isAddKDFlagToPay() {
        return isAddKDFlagToPay.getCurrentValueAsBoolean();
    }


    /**
     * Balance-detail setting, keyed detail_note_select, entered as clickable text and defaulting
     * to the single value summary. It has no accessor here and is exposed only through the item
     * list.
     */
    private static final PropertyConfigItem DETAIL_EXP = PropertyConfigItem.builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值","BankBusinessConfig_4","ebg-aqap-banks-cdcb-cms"))
            .mlDesc(new MultiLangEnumBridge("交易明细摘要取值","BankBusinessConfig_4","ebg-aqap-banks-cdcb-cms"))
            .type(BankPropertyConfigType.BAL_DETAIL_PARAM.getName())
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .defaultValues(Lists.newArrayList("summary"))
            .build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems(){
        // Starts from the inherited additional items and appends both local items to that same
        // list, so the list it returns must accept addAll.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true,false,false);
        list.addAll(Lists.newArrayList(isAddKDFlagToPay,
                DETAIL_EXP
        ));
        return list;
    }

}
