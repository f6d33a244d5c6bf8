/*
 * Declares the bank-specific settings for the GDB_OPA bank version, which are the base class's
 * additional property items plus one app id item. The app id item's default value is picked once,
 * when the class is initialised, from the `ebg.server.env` system property. Callers read the
 * configured value through the static getter.
 */
package kd.ebg.aqap.banks.gdb.opa;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
	public static final String GDB_APP_ID_KEY = "gdb_app_id";

	@Override
	public String getBankVersionID() {
		return "GDB_OPA";
	}

	/**
	 * The default is one of two constants. It is the first only when the system property equals
	 * "prod" exactly; a null property or any other text selects the second. The property is read
	 * only once, at class load.
	 */
	private static final PropertyConfigItem GDB_APP_ID = PropertyConfigItem.builder().key(GDB_APP_ID_KEY)
			.mlName(new MultiLangEnumBridge("广发银行银行对应的应用appId", "BankBusinessConfig_0", "ebg-aqap-banks-gdb-opa"))
			.mlDesc(new MultiLangEnumBridge("请求参数需要用到app_id,固定值", "BankBusinessConfig_1", "ebg-aqap-banks-gdb-opa"))
			.defaultValues(Lists.newArrayList("prod".equals(System.getProperty("ebg.server.env")) ?
					"PROD_APP_ID_PLACEHOLDER" : "TEST_APP_ID_PLACEHOLDER")).isAccNo(false).build();

	@Override
	public List<PropertyConfigItem> getAllPropertyConfigItems() {
		List<PropertyConfigItem> propertyConfigItems = new ArrayList<>(16);
		// The base class's additional items come first and the app id item is appended after them,
		// so the returned list always ends with the app id.
		propertyConfigItems.addAll(getBankAddtionalPropertyConfigItems());
		propertyConfigItems.add(GDB_APP_ID);
		return propertyConfigItems;
	}

	// 获取appId
	public static String getGdbAppId() throws EBServiceException {
		// Returns whatever value is currently configured for the app id item, which falls back to
		// the default chosen above.
		return GDB_APP_ID.getCurrentValue();
	}
}
