/*
 * Declares the settings for the "ZSB_DC" bank version and exposes static readers for two of them.
 * The settings are the file-retrieval method, the transaction-detail note choice and the KD-flag
 * choice, each built once as a static PropertyConfigItem. getAllPropertyConfigItems registers
 * these three items and appends the base class's additional items. getFileMethod and
 * isAddKDFlagToPay read the current values that were configured.
 */
package kd.ebg.aqap.banks.zsb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return "ZSB_DC";
    }

    /**
     * 交易明细摘要配置名称
     */
    private static final PropertyConfigItem ZSB_DC_DetailDesc =
            PropertyConfigItem.builder()
                    .key("detail_note_select")
                    .mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_0", "ebg-aqap-banks-zsb-dc"))
                    .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_0", "ebg-aqap-banks-zsb-dc")))
                    .inputType(ConfigInputType.CLICK_TEXT.getInputType())
                    .build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {

        // The three bank items come first, followed by the base items. All the static items are
        // built during class initialisation, before any instance method can run, so it does not
        // matter that some fields are declared below this method.
        List<PropertyConfigItem> items = Lists.newArrayList(ZSB_DC_GET_FILE_METHOD,ZSB_DC_DetailDesc,zsb_dc_isAddKDFlagToPay);

        items.addAll(getBankAddtionalPropertyConfigItems(true, false, false));

        return items;
    }

    /**
     * 获取银行返回的文件方式。
     */
    private static final PropertyConfigItem ZSB_DC_GET_FILE_METHOD = PropertyConfigItem.builder()
            .key("ZSB_DC_GET_FILE_METHOD")
            .mlName(new MultiLangEnumBridge("获取银行返回的文件方式。", "BankBusinessConfig_5", "ebg-aqap-banks-zsb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("获取银行返回的文件方式。", "BankBusinessConfig_5", "ebg-aqap-banks-zsb-dc")
                    , new MultiLangEnumBridge("可以使用代理程序或者HTTP获取。", "BankBusinessConfig_7", "ebg-aqap-banks-zsb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("代理程序获取", "BankBusinessConfig_8", "ebg-aqap-banks-zsb-dc"), new MultiLangEnumBridge("HTTP获取", "BankBusinessConfig_9", "ebg-aqap-banks-zsb-dc"))
            ).sourceValues(Lists.newArrayList("1", "2"))
            .defaultValues(Lists.newArrayList("1"))
            .mustInput(Boolean.TRUE)
            .isAccNo(false)
            .build();

    @Override
    public List<LinkPayConfig> getLinkPayConfigs() {
        // Only one link-pay mode, ALLOCATION_AND_PAY, is offered for this bank version.
        return Lists.newArrayList(LinkPayConfig.ALLOCATION_AND_PAY);
    }

    /**
     * Returns the configured source value: "1" for retrieval through the agent program or "2" for
     * HTTP. The item is mandatory and defaults to "1".
     */
    public static String getFileMethod() {
        return ZSB_DC_GET_FILE_METHOD.getCurrentValue();
    }

    /**
     * The display names from the inherited mlTrueFalseCN are matched by position with the source
     * values "addKDFlag" and "normal". The default is "normal", so the flag stays off unless
     * someone changes it.
     */
    private static final PropertyConfigItem zsb_dc_isAddKDFlagToPay =
            PropertyConfigItem
                    .builder()
                    .key("zsb_dc_isAddKDFlagToPay")
                    .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记。", "BankBusinessConfig_1", "ebg-aqap-banks-zsb-dc"))
                    .mlDesc(Lists.newArrayList(
                            new MultiLangEnumBridge("支付是否需要进行KD标记(影响:付款时KD标识字符串会占用摘要空间，交易明细与回单的摘要属性会包含KD标记字符串):", "BankBusinessConfig_10", "ebg-aqap-banks-zsb-dc"),
                            new MultiLangEnumBridge("1)是：摘要加入KD标记", "BankBusinessConfig_11", "ebg-aqap-banks-zsb-dc"),
                            new MultiLangEnumBridge("2)否：摘要不加入KD标记，默认方式", "BankBusinessConfig_12", "ebg-aqap-banks-zsb-dc")))
                    .mlSourceNames(mlTrueFalseCN)
                    .sourceValues(Lists.newArrayList("addKDFlag", "normal"))
                    .defaultValues(Lists.newArrayList("normal"))
                    .build();

    public static boolean isAddKDFlagToPay() {
        // The comparison ignores case. Any value other than "addKDFlag", including a null current
        // value, gives false.
        return "addKDFlag".equalsIgnoreCase(zsb_dc_isAddKDFlagToPay.getCurrentValue());
    }

}
