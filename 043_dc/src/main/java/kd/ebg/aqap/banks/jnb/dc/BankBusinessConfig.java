/*
 * Declares the bank-specific settings for the JNB_DC bank version: it registers one choice for how
 * transaction detail times are formatted and adds it to the inherited additional items. Other code
 * reads that choice through the static isWithPoint check.
 */
package kd.ebg.aqap.banks.jnb.dc;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {


    /**
     * Two-option setting whose labels and values come from the inherited trueFalseEN and
     * defaultTrue lists; the first label, with a dot in the time, is described as the default.
     */
    private static final PropertyConfigItem JNB_DC_TIMEFORMAT = PropertyConfigItem.builder().key("JNB_DC_TIMEFORMAT").mlName(new MultiLangEnumBridge("交易明细时间格式。", "BankBusinessConfig_0", "ebg-aqap-banks-jnb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细时间格式选择：", "BankBusinessConfig_6", "ebg-aqap-banks-jnb-dc"),
                    new MultiLangEnumBridge("1)带点的：时分秒格式会有点“.”，例如：2019-02-2111.06.46 默认方式；", "BankBusinessConfig_7", "ebg-aqap-banks-jnb-dc"),
                    new MultiLangEnumBridge("2)不带点的：时分秒格式没有点“.”，例如：2019-02-21110646", "BankBusinessConfig_3", "ebg-aqap-banks-jnb-dc")))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("带点的", "BankBusinessConfig_4", "ebg-aqap-banks-jnb-dc"),
                    new MultiLangEnumBridge("不带点的", "BankBusinessConfig_5", "ebg-aqap-banks-jnb-dc")
                    )
            )
            .sourceValues(trueFalseEN).defaultValues(defaultTrue).build();

    /**
     * True only when the configured value is exactly the string "true"; any other value, including
     * null, counts as the format without dots.
     */
    public static boolean isWithPoint() {
        return Objects.equals("true", JNB_DC_TIMEFORMAT.getCurrentValue());
    }

    @Override
    public String getBankVersionID() {
        return "JNB_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The inherited additional items come first, then the time-format item is appended, so it
        // is listed last.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(false, false);
        list.addAll(Lists.newArrayList(JNB_DC_TIMEFORMAT));
        return list;
    }

}
