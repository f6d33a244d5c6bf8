/*
 * Supplies the property configuration for bank version BOIMC_DC; its whole item list comes from
 * the base class's additional-item helper, called with the flags true, false, false.
 */
package kd.ebg.aqap.banks.boimc.dc;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "BOIMC_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> propertyConfigItems = getBankAddtionalPropertyConfigItems(true, false,
                false);
        return propertyConfigItems;
    }
}
