/*
 * Declares the payroll (pay-for-salary) property items for the XMB_CMP bank version and adds them
 * to the base property list that the parent class builds. getAllPropertyConfigItems takes the
 * parent's additional items and appends four static items in a fixed order: interface choice,
 * same-bank support, cross-bank support and batch size. The items are built once when the class
 * loads, so every call appends the same item objects.
 */
package kd.ebg.aqap.banks.xmb.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Must match the version ID set in XmbCmpMetaDataImpl.metaDataInit, because both classes
     * describe the same bank version.
     */
    @Override
    public String getBankVersionID() {
        return "XMB_CMP";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Both flags are passed as false to the parent helper. The four payroll items are then
        // appended after whatever it returns, in the argument order below.
        List<PropertyConfigItem> items = getBankAddtionalPropertyConfigItems(false, false);
        items.addAll(Lists.newArrayList(XMB_CMP_SALARY_SELECT, XMB_CMP_SALARY_SAME_BANK, XMB_CMP_SALARY_OTHER_BANK, XMB_CMP_SALARY_BATCH_SIZE));
        return items;
    }

    /**
     * Mandatory single-choice item. The source and default lists each hold the same one entry, so
     * the listed batch payroll interface is the only selectable value and also the default. The
     * value side calls ResManager.loadKDString with the same resource key as the display name, so
     * the stored value is the localized text.
     */
    private final static PropertyConfigItem XMB_CMP_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_0", "ebg-aqap-banks-xmb-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_1", "ebg-aqap-banks-xmb-cmp"),
                    new MultiLangEnumBridge("1)01603020104B0214:批量代发;", "BankBusinessConfig_2", "ebg-aqap-banks-xmb-cmp")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("01603020104B0214:批量代发", "BankBusinessConfig_3", "ebg-aqap-banks-xmb-cmp")))
            .sourceValues(Lists.newArrayList(ResManager.loadKDString("01603020104B0214:批量代发", "BankBusinessConfig_3", "ebg-aqap-banks-xmb-cmp")))
            .defaultValues(Lists.newArrayList(ResManager.loadKDString("01603020104B0214:批量代发", "BankBusinessConfig_3", "ebg-aqap-banks-xmb-cmp")))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only yes/no item. Its option names, values and default come from lists that are not
     * declared in this class, so they are inherited.
     */
    private final static PropertyConfigItem XMB_CMP_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_4", "ebg-aqap-banks-xmb-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_5", "ebg-aqap-banks-xmb-cmp"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_6", "ebg-aqap-banks-xmb-cmp"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_7", "ebg-aqap-banks-xmb-cmp")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Same shape as the same-bank item and reuses its yes/no description keys BankBusinessConfig_6
     * and _7. Only the key, the name and the description heading differ.
     */
    private final static PropertyConfigItem XMB_CMP_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_8", "ebg-aqap-banks-xmb-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_9", "ebg-aqap-banks-xmb-cmp"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_6", "ebg-aqap-banks-xmb-cmp"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_7", "ebg-aqap-banks-xmb-cmp")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Uses plain sourceNames instead of the multilingual form because the only option is the
     * number 500. It is read-only, with 500 as both the single source value and the default.
     */
    private final static PropertyConfigItem XMB_CMP_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_10", "ebg-aqap-banks-xmb-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_11", "ebg-aqap-banks-xmb-cmp")))
            .sourceNames(Lists.newArrayList("500"))
            .sourceValues(Lists.newArrayList("500"))
            .defaultValues(Lists.newArrayList("500"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
}
