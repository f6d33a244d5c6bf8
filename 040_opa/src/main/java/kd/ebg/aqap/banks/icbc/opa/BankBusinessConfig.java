/*
 * Declares the configuration items for this bank's salary-payment and payment settings, and static
 * accessors that read their current values at run time. getAllPropertyConfigItems takes the
 * inherited base list, appends this class's items, and then passes the combined list to
 * specialAccNoTypeMl with the account-type choices. The static accessors read values through the
 * same item constants, so callers get whatever value is currently configured, or the item's
 * default.
 */
package kd.ebg.aqap.banks.icbc.opa;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Every item is a static final constant, so all of them are built when the class initializes,
 * before any accessor or getAllPropertyConfigItems can run.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * 代发业务
     * 1)代发工资交易指令(PAYPER);
     */
    private static final PropertyConfigItem ICBC_OPA_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_0", "ebg-aqap-banks-icbc-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_1", "ebg-aqap-banks-icbc-opa"),
                    new MultiLangEnumBridge("1)代发工资交易指令(PAYPER);", "BankBusinessConfig_11", "ebg-aqap-banks-icbc-opa")))
            .sourceNames(Lists.newArrayList("PAYPER")).sourceValues(Lists.newArrayList("PAYPER"))
            .defaultValues(Lists.newArrayList("PAYPER")).mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * A read-only yes/no item that defaults to true. Its inherited option lists pair each
     * translated label with the value at the same position in trueFalseEN.
     */
    private static final PropertyConfigItem ICBC_OPA_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_3", "ebg-aqap-banks-icbc-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_4", "ebg-aqap-banks-icbc-opa"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_12", "ebg-aqap-banks-icbc-opa"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_13", "ebg-aqap-banks-icbc-opa")))
            .mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue).readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Built the same way as the same-bank item, but it defaults to false. Because it is read-only,
     * users see the default and cannot change it.
     */
    private static final PropertyConfigItem ICBC_OPA_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_7", "ebg-aqap-banks-icbc-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_8", "ebg-aqap-banks-icbc-opa"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_12", "ebg-aqap-banks-icbc-opa"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_13", "ebg-aqap-banks-icbc-opa")))
            .mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultFalse).readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * A hidden, read-only item with the single option "200". No accessor in this class reads it;
     * getBatchSize reads BATCH_PAY_SIZE instead.
     */
    private static final PropertyConfigItem ICBC_OPA_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_9", "ebg-aqap-banks-icbc-opa"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_10", "ebg-aqap-banks-icbc-opa")))
            .sourceNames(Lists.newArrayList("200")).sourceValues(Lists.newArrayList("200"))
            .defaultValues(Lists.newArrayList("200")).readonly(true)
            .isHide(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Returns one of "1", "2" or "3", as listed in POSTSCRIPT_OR_PURPOSE. It yields "3" unless the
     * user has configured another value.
     */
    public static String popResult() {
        return POSTSCRIPT_OR_PURPOSE.getCurrentValue();
    }

    /**
     * The comparison ignores case, and the literal is the receiver, so a null account type gives
     * false rather than an exception.
     */
    public static boolean isCashPool(String accNo) {
        return "cashPool".equalsIgnoreCase(getAccNoType(accNo));
    }

    /**
     * The value is looked up per account, because the item is declared with isAccNo(true).
     * Accounts without a configured code get whatever the lookup returns for an unset value.
     */
    public static String getBicCode(String accNo) {
        return ICBC_OPA_BIC_CODE.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Reads the integer item, which is limited to the range 200 to 5000 and defaults to 200.
     */
    public static int getBatchSize() {
        return BATCH_PAY_SIZE.getCurrentValueAsInt();
    }

    /**
     * The identifier that ties this configuration to the ICBC_OPA bank version.
     */
    public String getBankVersionID() {
        return "ICBC_OPA";
    }

    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the inherited common items. The five flags select which of them are
        // included, and their order must match the parent method's parameters.
        List<PropertyConfigItem> allPropertyConfigItems = getBankAddtionalPropertyConfigItems(true, false, false, true, true);
        // The order of this list is the order in which the items are appended after the inherited
        // ones.
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(
                // 接入业务选择
                ICBC_OPA_SALARY_SELECT,
                // 配置是否支持同行代发工资
                ICBC_OPA_SALARY_SAME_BANK,
                // 配置是否支持跨行代发工资
                ICBC_OPA_SALARY_OTHER_BANK,
                // 批次最大支持笔数
                ICBC_OPA_SALARY_BATCH_SIZE,
                // 付款时附言/摘要赋值规则（1：赋值给附言及摘要；2：只赋值给附言（PostScript）；3：只赋值给摘要（Summary），默认选项）。
                POSTSCRIPT_OR_PURPOSE,
                ICBC_OPA_BIC_CODE,
                BATCH_PAY_SIZE
        );
        // Appends to the list the parent returned, so that list must accept additions.
        allPropertyConfigItems.addAll(propertyConfigItems);
        // Runs after the append, so it receives the full combined list. Labels are matched to
        // values by position: the first label goes with "normal" and the second with "cashPool".
        // The "cashPool" value is the one isCashPool tests for.
        specialAccNoTypeMl(allPropertyConfigItems,
                com.google.common.collect.Lists.newArrayList(
                        new MultiLangEnumBridge("普通类", "BankBusinessConfig_15", "ebg-aqap-banks-icbc-opa"),
                        new MultiLangEnumBridge("资金池类", "BankBusinessConfig_14", "ebg-aqap-banks-icbc-opa")),
                com.google.common.collect.Lists.newArrayList("normal", "cashPool")
        );
        // Returns the same list object that was built and extended above.
        return allPropertyConfigItems;
    }

    /**
     * Built by the inherited buildPOP from a description, option labels, values and defaults. Each
     * value "1" to "3" pairs by position with a label, and "3" is the default.
     */
    private static final PropertyConfigItem POSTSCRIPT_OR_PURPOSE = buildPOP(
            Lists.newArrayList(new MultiLangEnumBridge("付款时附言/摘要赋值规则：", "", "ebg-aqap-banks-icbc-opa"),
                    new MultiLangEnumBridge("1.赋值给附言及摘要；", "", "ebg-aqap-banks-icbc-opa"),
                    new MultiLangEnumBridge("2.只赋值给附言（PostScript）；", "", "ebg-aqap-banks-icbc-opa"),
                    new MultiLangEnumBridge("3.只赋值给摘要（Summary），默认选项；", "", "ebg-aqap-banks-icbc-opa"),
                    new MultiLangEnumBridge("付款请求银行时，单据上的转账附言字段值，赋值给银行付款单据报文内的附言/摘要字段的赋值规则；此配置影响付款接口有：付款指令接口PAYENT。", "", "ebg-aqap-banks-icbc-opa")),
            Lists.newArrayList(new MultiLangEnumBridge("赋值给附言及摘要", "", "ebg-aqap-banks-icbc-opa"),
                    new MultiLangEnumBridge("只赋值给附言（PostScript）", "", "ebg-aqap-banks-icbc-opa"),
                    new MultiLangEnumBridge("只赋值给摘要（summary）", "", "ebg-aqap-banks-icbc-opa")),
            Lists.newArrayList("1", "2", "3"),
            Lists.newArrayList("3"));

    /**
     * An editable integer item that must be filled in. Its allowed range is 200 to 5000, so the
     * default of 200 sits at the minimum.
     */
    private static final PropertyConfigItem BATCH_PAY_SIZE = PropertyConfigItem.builder()
            .key("batch_pay_size")
            .mlName(new MultiLangEnumBridge("代发付款笔数上限", "BankBusinessConfig_18", "ebg-aqap-banks-icbc-opa"))
            .mlDesc(com.google.common.collect.Lists.newArrayList(
                    new MultiLangEnumBridge("代发接口PAYPER一批最大笔数，默认200，调整前建议与银行确认", "BankBusinessConfig_19", "ebg-aqap-banks-icbc-opa")))
            .defaultValues(com.google.common.collect.Lists.newArrayList("200")).set2Integer()
            .mustInput(true).set2MaxValueNum(5000).set2MinValueNum(200)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * 付款银行BIC SWIFT CODE，工行境外账号需要配置，境内账号无需配置
     */
    public static final PropertyConfigItem ICBC_OPA_BIC_CODE = PropertyConfigItem.builder()
            .key("ICBC_OPA_BIC_CODE")
            .mlName(new MultiLangEnumBridge("付款银行BIC SWIFT CODE", "BankBusinessConfig_16", "ebg-aqap-banks-icbc-opa"))
            .mlDesc(com.google.common.collect.Lists.newArrayList(
                    new MultiLangEnumBridge("付款银行BIC SWIFT CODE，工行境外账号需要配置，境内账号无需配置", "BankBusinessConfig_17", "ebg-aqap-banks-icbc-opa")))
            .isAccNo(true).build();

}
