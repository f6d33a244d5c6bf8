/*
 * Declares the bank-specific configuration items for this bank version and exposes static getters
 * that request-building code uses to read their current values. Three items are defined once as
 * static constants: an application id whose default depends on the ebg.server.env system property,
 * a service group with a fixed default, and a per-account open id. getAllPropertyConfigItems gives
 * the framework these three plus whatever the base class adds. The static getters read back the
 * values the framework currently holds for them.
 */
package kd.ebg.aqap.banks.cmbc.opa;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * The default is chosen once, at class load. Only the exact system property value "prod"
     * selects the production default; any other value, or an unset property, gives the test
     * default.
     */
    private static final PropertyConfigItem CMBC_APP_ID = PropertyConfigItem.builder().key("cmbc_app_id")
            .mlName(new MultiLangEnumBridge("民生银行对应的应用appId", "BankBusinessConfig_0", "ebg-aqap-banks-cmbc-opa"))
            .mlDesc(new MultiLangEnumBridge("请求参数需要用到app_id,固定值", "BankBusinessConfig_1", "ebg-aqap-banks-cmbc-opa"))
            .defaultValues(Lists.newArrayList("prod".equals(System.getProperty("ebg.server.env")) ? "YOUR_PROD_APP_ID" : "YOUR_TEST_APP_ID")).isAccNo(false).build();

    private static final PropertyConfigItem CMBC_SERVICE_GROUP = PropertyConfigItem.builder().key("cmbc_service_group")
            .mlName(new MultiLangEnumBridge("民生银行SERVICE_GROUP", "BankBusinessConfig_2", "ebg-aqap-banks-cmbc-opa"))
            .mlDesc(new MultiLangEnumBridge("请求参数需要用到service_group,固定值", "BankBusinessConfig_3", "ebg-aqap-banks-cmbc-opa"))
            .defaultValues(Lists.newArrayList("OP305586A206000100000200")).isAccNo(false).build();


    /**
     * Marked isAccNo(true) and given no default, so its value is stored per account number rather
     * than once per bank version; read it through getAccNoOpenId.
     */
    private static final PropertyConfigItem ACCNO_OPEN_ID = PropertyConfigItem.builder().key(Constants.ACCNO_OPEN_ID)
            .mlName(new MultiLangEnumBridge("授权码", "BankBusinessConfig_4", "ebg-aqap-banks-cmbc-opa"))
            .mlDesc(new MultiLangEnumBridge("账号级授权码优先于前置机级别授权码，签约结果查询时获取此授权码", "BankBusinessConfig_5", "ebg-aqap-banks-cmbc-opa"))
            .isAccNo(true).build();


    @Override
    public String getBankVersionID() {
        return Constants.BANK_VERSION_ID;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The three local items come first, followed by the base class's additional items. A new
        // static item must also be added here, or this method does not return it.
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(CMBC_APP_ID, CMBC_SERVICE_GROUP, ACCNO_OPEN_ID);
        propertyConfigItems.addAll(getBankAddtionalPropertyConfigItems());
        return propertyConfigItems;
    }

    public static String getCmbcAppId() {
        return CMBC_APP_ID.getCurrentValue();
    }

    public static String getCmbcServiceGroup() {
        return CMBC_SERVICE_GROUP.getCurrentValue();
    }


    public static String getAccNoOpenId(String accNo) {
        // Looks up the value stored against the given account number, not a bank-wide value.
        return ACCNO_OPEN_ID.getCurrentValueWithObjectID(accNo);
    }
}
