/*
 * Supplies this bank's configurable property items, taken from the framework's additional items
 * with the flags true and false.
 */
package kd.ebg.aqap.banks.glb.dc;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems(true,false);
    }
}
