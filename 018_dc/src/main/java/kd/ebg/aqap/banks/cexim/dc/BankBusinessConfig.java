/*
 * Defines the bank-specific settings for the CEXIM_DC version by appending one mandatory on/off
 * switch to the inherited additional property items, and lets callers read that switch at runtime
 * through isAutoLogin.
 */
package kd.ebg.aqap.banks.cexim.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "CEXIM_DC";
    }

    /**
     * Required switch whose choices come from the inherited on/off lists and which starts as
     * defaultOn; its description text ties it to signing in when new accounts are attached.
     */
    public static final PropertyConfigItem auto_login_switch = PropertyConfigItem.builder()
            .key("auto_login_switch")
            .mlName(new MultiLangEnumBridge("自动签到开关", "BankBusinessConfig_0", "ebg-aqap-banks-cexim-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("加挂新的账号时，需签到通知银行。建议挂载账号频繁时开启，反之则关闭", "BankBusinessConfig_1", "ebg-aqap-banks-cexim-dc"),
                    new MultiLangEnumBridge("1）开启：每隔2小时自动签到", "BankBusinessConfig_2", "ebg-aqap-banks-cexim-dc"),
                    new MultiLangEnumBridge("2）关闭：不自动签到，挂载新的账号时需开启才能签到", "BankBusinessConfig_3", "ebg-aqap-banks-cexim-dc")))
            .mlSourceNames(mlOnOffCN).sourceValues(onOffEN).defaultValues(defaultOn)
            .mustInput(Boolean.TRUE).build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // All four flags are passed as FALSE to the inherited builder, and the switch is then
        // appended last.
        List<PropertyConfigItem> propertyConfigItems = getBankAddtionalPropertyConfigItems(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
        propertyConfigItems.add(auto_login_switch);
        return propertyConfigItems;
    }

    public static boolean isAutoLogin() {
        // The match ignores case, and a null current value gives false because
        // "on".equalsIgnoreCase(null) returns false.
        return "on".equalsIgnoreCase(auto_login_switch.getCurrentValue());
    }
}
