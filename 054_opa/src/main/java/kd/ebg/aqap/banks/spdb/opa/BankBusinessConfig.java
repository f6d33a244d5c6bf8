/*
 * Supplies the property configuration for the SPDB_OPA bank version, reporting the version ID from
 * Constants and exposing just the inherited additional (basic) property items.
 */
package kd.ebg.aqap.banks.spdb.opa;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.banks.spdb.opa.constants.Constants;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return Constants.bankVersionId;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // A new list is built on each call, so a caller changing it does not touch the list the
        // base class returns.
        List<PropertyConfigItem> propertyConfigItems = new ArrayList<>();
        propertyConfigItems.addAll(getBankAddtionalPropertyConfigItems());//基础配置信息
        return propertyConfigItems;
    }
}
