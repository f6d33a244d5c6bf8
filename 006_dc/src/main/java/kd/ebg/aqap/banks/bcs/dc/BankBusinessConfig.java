/*
 * Declares the business configuration items offered for this bank version and exposes them as one
 * list, starting from the parent's additional items. Every item is a static field built once, so
 * all instances and the static isPostscript2Exp share the same objects. getAllPropertyConfigItems
 * first takes the parent list and, only under an HRXJB_DC context, drops the receipt item. It then
 * appends the local items. isPostscript2Exp later reads the current value of the detail-note item
 * to decide how transaction detail summaries are filled.
 */
package kd.ebg.aqap.banks.bcs.dc;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * Returns the same version ID that BcsDcMetaDataImpl registers, which ties this configuration
     * to that bank version.
     */
    @Override
    public String getBankVersionID() {
        return "BCS_DC";
    }

    /**
     * Detail-note selection item with a click-text input and no fixed source or default values;
     * isPostscript2Exp is the only shown reader of its current value.
     */
    private static final PropertyConfigItem HRXJB_CMP_DETAIL_EXP = PropertyConfigItem.builder().key("detail_note_select")
            .mlName(new MultiLangEnumBridge(
                    "交易明细摘要取值", "BankBusinessConfig_0", "ebg-aqap-banks-bcs-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_0", "ebg-aqap-banks-bcs-dc")))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType()).build();
    /**
     * Salary interface selection item; it is mandatory and offers a single choice, "(300002)",
     * which is also its default, so the only valid value is already preselected.
     */
    private static final PropertyConfigItem HRXJB_CMP_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口","BankBusinessConfig_1","ebg-aqap-banks-bcs-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("已对接的代发业务接口:","BankBusinessConfig_18","ebg-aqap-banks-bcs-dc")
                    ,new MultiLangEnumBridge("代发工资(300002);","BankBusinessConfig_19","ebg-aqap-banks-bcs-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("代发工资(300002)","BankBusinessConfig_4", "ebg-aqap-banks-bcs-dc")))
            .sourceValues(Lists.newArrayList("(300002)"))
            .defaultValues(Lists.newArrayList("(300002)"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Same-bank salary support flag; it is read-only and reuses the shared true/false name, value
     * and default lists referenced through this class, so the user cannot change it.
     */
    private static final PropertyConfigItem HRXJB_CMP_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_5", "ebg-aqap-banks-bcs-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_20", "ebg-aqap-banks-bcs-dc"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_21", "ebg-aqap-banks-bcs-dc"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_22", "ebg-aqap-banks-bcs-dc")))
            .mlSourceNames(BankBusinessConfig.mlTrueFalseCN)
            .sourceValues(BankBusinessConfig.trueFalseEN)
            .defaultValues(BankBusinessConfig.defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Cross-bank salary support flag, built like the same-bank item with the same shared
     * true/false lists, defaulting to true and locked read-only.
     */
    private static final PropertyConfigItem HRXJB_CMP_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_9", "ebg-aqap-banks-bcs-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_23", "ebg-aqap-banks-bcs-dc"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_21", "ebg-aqap-banks-bcs-dc"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_22", "ebg-aqap-banks-bcs-dc")))
            .mlSourceNames(BankBusinessConfig.mlTrueFalseCN)
            .sourceValues(BankBusinessConfig.trueFalseEN)
            .defaultValues(BankBusinessConfig.defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Batch size for salary payments, fixed at 500 because its only source value and its default
     * are both "500" and the item is read-only.
     */
    private static final PropertyConfigItem HRXJB_CMP_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_11", "ebg-aqap-banks-bcs-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_12", "ebg-aqap-banks-bcs-dc")))
            .sourceNames(Lists.newArrayList("500"))
            .sourceValues(Lists.newArrayList("500"))
            .defaultValues(Lists.newArrayList("500"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    private static final PropertyConfigItem HRXJB_CMP_SALARY_DETAIL = PropertyConfigItem.builder()
            .key("SALARY_DETAIL")
            .mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细", "BankBusinessConfig_13", "ebg-aqap-banks-bcs-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银企交易明细是否汇总一条明细:", "BankBusinessConfig_14", "ebg-aqap-banks-bcs-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_15", "ebg-aqap-banks-bcs-dc")))
            .sourceValues(Lists.newArrayList("tobeADD"))
            .defaultValues(Lists.newArrayList("tobeADD"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    private static final PropertyConfigItem HRXJB_CMP_SALARY_DETAIL_BANK = PropertyConfigItem.builder()
            .key("SALARY_DETAIL_BANK")
            .mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细", "BankBusinessConfig_16", "ebg-aqap-banks-bcs-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("网银交易明细是否汇总一条明细:", "BankBusinessConfig_17", "ebg-aqap-banks-bcs-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_15", "ebg-aqap-banks-bcs-dc")))
            .sourceValues(Lists.newArrayList("tobeADD"))
            .defaultValues(Lists.newArrayList("tobeADD"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();




    //在银行附加配置项的基础上追加本行配置项；HRXJB_DC版本下去掉回单配置项。
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The parent list is changed in place below, so every removal and append acts on whatever
        // list object the parent returned.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();
        // The null check on the context comes first, so without a context the receipt item is kept
        // and only the local items are appended.
        if(EBContext.getContext() != null && EBContext.getContext().getBankVersionID().equalsIgnoreCase("HRXJB_DC")){
            for (Iterator<PropertyConfigItem> infoIterator = list.listIterator(); infoIterator.hasNext(); ) {
                PropertyConfigItem propertyConfigItem = infoIterator.next();
                if(propertyConfigItem.getKey().equalsIgnoreCase("bank_isReceipt")){
                    // Breaking right after removing through the list stops iteration before the
                    // iterator can detect the change and throw; only the first item with key
                    // bank_isReceipt (any case) is dropped.
                    list.remove(propertyConfigItem);
                    break;
                }
            }
        }
        // Exactly five local items are appended after the parent items, in this order, so they
        // appear at the end of the returned list.
        list.addAll(Lists.newArrayList(
                HRXJB_CMP_DETAIL_EXP,
                HRXJB_CMP_SALARY_SELECT,
                HRXJB_CMP_SALARY_SAME_BANK,
                HRXJB_CMP_SALARY_OTHER_BANK,
                HRXJB_CMP_SALARY_BATCH_SIZE
        ));
        return list;
    }
    public static boolean isPostscript2Exp() {
        // The constant is on the left, so a null current value gives false instead of throwing;
        // for example, "POSTSCRIPT" returns true and any other value or null returns false.
        return "postscript".equalsIgnoreCase(HRXJB_CMP_DETAIL_EXP.getCurrentValue());
    }
}
