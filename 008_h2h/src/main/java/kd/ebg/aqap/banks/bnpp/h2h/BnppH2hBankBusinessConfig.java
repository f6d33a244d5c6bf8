package kd.ebg.aqap.banks.bnpp.h2h;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

/**
 * Property configuration of the BNPP_H2H bank version: the framework's shared bank items only.
 */
public class BnppH2hBankBusinessConfig extends BankPropertyConfig {

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems(false, false, false);
    }

    @Override
    public boolean isForeignBank() {
        return true;
    }
}
