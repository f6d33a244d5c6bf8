/*
 * Declares the bank properties for the BOC_ECNY version: the shared digital-currency property
 * items plus one required true/false flag about a 5-second interval between interface calls. The
 * static has5sInterval returns the flag's current value as a boolean.
 */
package kd.ebg.aqap.banks.boc.ecny;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyChecker;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return "BOC_ECNY";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the inherited digital-currency items picked by the three boolean switches,
        // then appends the interval flag, so the flag is listed last.
        List<PropertyConfigItem> list = getEcnyBankAddtionalPropertyConfigItems(false,false, true);
        list.addAll(Lists.newArrayList(new PropertyConfigItem[]{
                BOC_ECNY_has_5s_interval
        }));
        return list;
    }

    /**
     * Required flag, true by default, offered as a true/false choice and checked for non-null. Its
     * description says true is the bank's default limit and false needs the bank to lift it.
     */
    private static final PropertyConfigItem BOC_ECNY_has_5s_interval = PropertyConfigItem.builder()
            .key("BOC_ECNY_has_5s_interval")
            .mlName(new MultiLangEnumBridge("接口调用是否有5s间隔","BankBusinessConfig_1", "ebg-aqap-banks-boc-ecny"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{
                    new MultiLangEnumBridge("接口调用是否有5s间隔:","BankBusinessConfig_2", "ebg-aqap-banks-boc-ecny"),
                    new MultiLangEnumBridge("1)是 ：默认方式，银行的限制","BankBusinessConfig_3", "ebg-aqap-banks-boc-ecny"),
                    new MultiLangEnumBridge("2)否 ：可以跟银行沟通取消限制;.","BankBusinessConfig_4", "ebg-aqap-banks-boc-ecny")
            }))
            .mlSourceNames(BankBusinessConfig.mlTrueFalseCN)
            .sourceValues(BankBusinessConfig.trueFalseEN)
            .defaultValues(BankBusinessConfig.defaultTrue)
            .checkers(Lists.newArrayList(new PropertyChecker[]{BankBusinessConfig.notNull}))
            .mustInput(true).build();

    public static boolean has5sInterval() {
        return BOC_ECNY_has_5s_interval.getCurrentValueAsBoolean();
    }

}
