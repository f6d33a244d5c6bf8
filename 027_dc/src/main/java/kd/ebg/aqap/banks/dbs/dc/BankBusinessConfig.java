/*
 * Declares the per-account settings for the DBS direct-connect bank: a company ID and a key ID.
 * Both are flagged as account-level items and are read back by account number.
 * getAllPropertyConfigItems returns these two items followed by the framework's additional items.
 */
package kd.ebg.aqap.banks.dbs.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Because isAccNo is true, the value is stored per account, so getCompanyId must be given the
     * account number it belongs to.
     */
    public static final PropertyConfigItem dbs_dc_company_id = PropertyConfigItem.builder()
            .key("dbs_dc_company_id")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("COMPANY ID（银行提供）", "BankBusinessConfig_0", "ebg-aqap-banks-dbs-dc"), "BankBusinessConfig_0", "ebg-aqap-banks-dbs-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(ResManager.loadKDString("COMPANY ID（银行提供）", "BankBusinessConfig_0", "ebg-aqap-banks-dbs-dc"), "BankBusinessConfig_0", "ebg-aqap-banks-dbs-dc")))
            .isAccNo(true)
            .build();


    /**
     * The stored key is spelled "dbs_dc_key-id", with a hyphen, unlike the field name. Saved
     * values are found only under that exact key.
     */
    public static final PropertyConfigItem dbs_dc_key_id = PropertyConfigItem.builder()
            .key("dbs_dc_key-id")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("KEY-ID（银行提供）", "BankBusinessConfig_1", "ebg-aqap-banks-dbs-dc"), "BankBusinessConfig_1", "ebg-aqap-banks-dbs-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(ResManager.loadKDString("KEY-ID（银行提供）", "BankBusinessConfig_1", "ebg-aqap-banks-dbs-dc"), "BankBusinessConfig_1", "ebg-aqap-banks-dbs-dc")))
            .isAccNo(true)
            .build();

    /**
     * Returns the company ID configured for the account passed in.
     */
    public static String getCompanyId(String accNo) {
        return dbs_dc_company_id.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns the key ID configured for the account passed in, read through dbs_dc_key_id.
     */
    public static String getApiKeyId(String accNo) {
        return dbs_dc_key_id.getCurrentValueWithObjectID(accNo);
    }
    
    @Override
    public String getBankVersionID() {
        return "DBS_DC";
    }

    @Override
    public boolean isForeignBank() {
        return true;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(dbs_dc_company_id, dbs_dc_key_id);
        // The three false flags are passed straight to the base class, which supplies the extra
        // items appended after the two DBS-specific ones.
        propertyConfigItems.addAll(getBankAddtionalPropertyConfigItems(false, false, false));
        return propertyConfigItems;
    }
}
