/*
 * Declares the bank-specific settings for salary payments (代发) at this bank. The one public method
 * takes the parent's additional items and appends four salary items, each built once as a static
 * constant. Each appended item has the PAY_FOR_SALARY_PARAM type, so they are grouped with the
 * salary parameters. All but the interface selector are read-only, which fixes same-bank support,
 * cross-bank support and the batch size.
 */
package kd.ebg.aqap.banks.jxnsb.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 江西农村商业银行
 */
public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * 获取扩展属性配置项
     *
     * @return 属性配置项列表
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the parent's additional items and then appends to them. The static items
        // below are set up when the class loads, so they already exist when this instance method
        // runs, even though they are declared after it.
        List<PropertyConfigItem> bankProps = super.getBankAddtionalPropertyConfigItems(false, false);
        bankProps.addAll(Lists.newArrayList(
                JXNSB_DC_SALARY_SELECT,
                JXNSB_DC_SALARY_SAME_BANK,
                JXNSB_DC_SALARY_OTHER_BANK,
                JXNSB_DC_SALARY_BATCH_SIZE
        ));
        return bankProps;
    }

    /**
     * Mandatory selector whose only source value and default is the salary interface for
     * transaction 300002, the same code as Constants.CODE_Salary. The display name and the stored
     * value use the same resource key, so the two always match.
     */
    private static final PropertyConfigItem JXNSB_DC_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_0", "ebg-aqap-banks-jxnsb-cmp"))
            .mlDesc(new MultiLangEnumBridge("已对接的代发业务接口:1)代发工资 (300002交易);", "BankBusinessConfig_12", "ebg-aqap-banks-jxnsb-cmp"))
            .mlSourceNames(new MultiLangEnumBridge("代发工资 (300002交易)", "BankBusinessConfig_3", "ebg-aqap-banks-jxnsb-cmp"))
            .sourceValues(Lists.newArrayList(ResManager.loadKDString("代发工资 (300002交易)", "BankBusinessConfig_3", "ebg-aqap-banks-jxnsb-cmp")))
            .defaultValues(Lists.newArrayList(ResManager.loadKDString("代发工资 (300002交易)", "BankBusinessConfig_3", "ebg-aqap-banks-jxnsb-cmp")))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only flag for same-bank salary payment. It reuses the parent's yes/no names and values
     * with defaultTrue, so users can see the flag but cannot change it.
     */
    private static final PropertyConfigItem JXNSB_DC_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_4", "ebg-aqap-banks-jxnsb-cmp"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持同行代发工资:1)是;", "BankBusinessConfig_13", "ebg-aqap-banks-jxnsb-cmp"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_14", "ebg-aqap-banks-jxnsb-cmp")
            ))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Cross-bank counterpart of SALARY_SAME_BANK, built the same way. It shares the "2)否;"
     * description key BankBusinessConfig_14.
     */
    private static final PropertyConfigItem JXNSB_DC_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_8", "ebg-aqap-banks-jxnsb-cmp"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持跨行代发工资:1)是;", "BankBusinessConfig_15", "ebg-aqap-banks-jxnsb-cmp"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_14", "ebg-aqap-banks-jxnsb-cmp")
            ))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only batch limit whose source and default values hold only "1000", the number of
     * records per salary batch named in its description. Plain sourceNames are used because the
     * number needs no translation.
     */
    private static final PropertyConfigItem JXNSB_DC_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_10", "ebg-aqap-banks-jxnsb-cmp"))
            .mlDesc(new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_11", "ebg-aqap-banks-jxnsb-cmp"))
            .sourceNames(Lists.newArrayList("1000"))
            .sourceValues(Lists.newArrayList("1000"))
            .defaultValues(Lists.newArrayList("1000"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
}
