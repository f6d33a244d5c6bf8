/*
 * Supplies this channel's bank property list: only the framework's built-in additional items, with
 * both flags passed to that helper set to false.
 */
package kd.ebg.aqap.banks.huifu.dc;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * 配置银行参数
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // 获取系统内置参数
        return getBankAddtionalPropertyConfigItems(false, false);
    }
}
