/*
 * Gives the framework a version id and a property item list, both from shared code: the id from
 * Constants and the items from the base class; no bank-specific item is declared here.
 */
package kd.ebg.aqap.banks.jlb.cms;

import java.util.List;

import kd.ebg.aqap.banks.jlb.cms.services.Constants;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

/**
 * Business properties of the JLB_CMS version: the framework's common items only.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return Constants.BANK_VERSION;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems();
    }
}
