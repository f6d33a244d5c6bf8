package kd.ebg.aqap.banks.bsz.dc;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;

/**
 * Property configuration of the BSZ_DC bank version: the framework's shared items, with the KD
 * flag for payments.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return BSZConstants.BANK_VERSION;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems(true, false, false);
    }

    /** Whether payments carry the KD flag (the framework's shared item). */
    public static boolean isAddKDFlagToPay() {
        return BANK_IS_ADD_KD_FLAG.getCurrentValueAsBoolean();
    }
}
