/*
 * Declares the three per-account settings this bank version needs (a company ID, a key ID and an
 * account region code) and reads their current values by account number. Each item is built with
 * isAccNo(true), so a value is kept for each account. The static getters pass the account number
 * to getCurrentValueWithObjectID to fetch that account's value. getAllPropertyConfigItems gives
 * the framework these three items followed by the shared additional items, and getBankVersionID
 * ties the set to DBS_HKN.
 */
package kd.ebg.aqap.banks.dbs.hkn;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Name and description both load resource BankBusinessConfig_0, so the settings form shows the
     * same text in both places.
     */
    public static final PropertyConfigItem dbs_dc_company_id = PropertyConfigItem.builder()
            .key("dbs_dc_company_id")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("COMPANY ID（银行提供）",
                    "BankBusinessConfig_0", "ebg-aqap-banks-dbs-hkn", new Object[0]),
                    "BankBusinessConfig_0", "ebg-aqap-banks-dbs-hkn"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(ResManager.loadKDString("COMPANY ID（银行提供）",
                    "BankBusinessConfig_0", "ebg-aqap-banks-dbs-hkn", new Object[0]),
                    "BankBusinessConfig_0", "ebg-aqap-banks-dbs-hkn")))
            .isAccNo(true)
            .build();

    public static final PropertyConfigItem dbs_dc_key_id = PropertyConfigItem.builder()
            .key("dbs_dc_key-id")
            .mlName(new MultiLangEnumBridge(ResManager.loadKDString("KEY-ID（银行提供）",
                    "BankBusinessConfig_1", "ebg-aqap-banks-dbs-hkn", new Object[0]),
                    "BankBusinessConfig_1", "ebg-aqap-banks-dbs-hkn"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge(ResManager.loadKDString("KEY-ID（银行提供）",
                    "BankBusinessConfig_1", "ebg-aqap-banks-dbs-hkn", new Object[0]),
                    "BankBusinessConfig_1", "ebg-aqap-banks-dbs-hkn")))
            .isAccNo(true)
            .build();


    /**
     * Unlike the two items above, this one carries a default value list holding HB, which its
     * description gives as the example region code.
     */
    public static final PropertyConfigItem dbs_dc_acc_ctry = PropertyConfigItem.builder()
            .key("dbs_dc_acc_ctry")
            .mlName(new MultiLangEnumBridge("开户账号地区码",
                    "", "ebg-aqap-banks-dbs-hkn"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("开户账号地区码，比如HB。",
                    "", "ebg-aqap-banks-dbs-hkn")))
            .defaultValues(Lists.newArrayList("HB"))
            .isAccNo(true)
            .build();


    /**
     * Each getter returns only the value saved for the account number passed in; the other two
     * getters follow the same lookup.
     */
    public static String getCompanyId(String accNo) {
        return dbs_dc_company_id.getCurrentValueWithObjectID(accNo);
    }

    public static String getApiKeyId(String accNo) {
        return dbs_dc_key_id.getCurrentValueWithObjectID(accNo);
    }

    public static String getAccCtry(String accNo) {
        return dbs_dc_acc_ctry.getCurrentValueWithObjectID(accNo);
    }

    @Override
    public String getBankVersionID() {
        return "DBS_HKN";
    }

    @Override
    public boolean isForeignBank() {
        return true;
    }


    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(dbs_dc_company_id, dbs_dc_key_id, dbs_dc_acc_ctry);
        // The three bank-specific items come first, then the framework's additional items,
        // requested with all three flags false.
        propertyConfigItems.addAll(getBankAddtionalPropertyConfigItems(false, false, false));
        return propertyConfigItems;
    }

}
