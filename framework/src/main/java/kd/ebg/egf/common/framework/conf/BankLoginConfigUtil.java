/*
 * Each String overload wraps its texts through text and hands them to the matching
 * getMlBankLoginConfig. Every getMlBankLoginConfig path ends in the six-argument form that
 * constructs the BankLoginConfig, and the wider forms then adjust the item: input type, password,
 * hidden, port or choice lists. Where no description is given, the name is passed as the
 * description too. Values left out become an empty default and false for both read-only and
 * may-stay-empty.
 */
package kd.ebg.egf.common.framework.conf;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * Builds the login configuration items of a bank registration. The flags are, in order: read-only,
 * may stay empty, is a password, is hidden. An item with source names is a choice among the
 * source values (the names' texts when no values are given).
 */
public class BankLoginConfigUtil {

    private BankLoginConfigUtil() {
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name) {
        return getMlBankLoginConfig(key, text(name));
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue) {
        return getMlBankLoginConfig(key, text(name), defaultValue);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, String defaultValue) {
        return getMlBankLoginConfig(key, text(name), text(desc), defaultValue);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly,
                                                     boolean nullable) {
        return getMlBankLoginConfig(key, text(name), defaultValue, readOnly, nullable);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, String defaultValue,
                                                     boolean readOnly, boolean nullable) {
        return getMlBankLoginConfig(key, text(name), text(desc), defaultValue, readOnly, nullable);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly,
                                                     boolean nullable, String inputType) {
        return getMlBankLoginConfig(key, text(name), defaultValue, readOnly, nullable, inputType);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name) {
        // The name doubles as the description, the default is empty, and the item is editable and
        // must be filled.
        return getMlBankLoginConfig(key, name, name, "", false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue) {
        return getMlBankLoginConfig(key, name, name, defaultValue, false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue) {
        return getMlBankLoginConfig(key, name, desc, defaultValue, false, false);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly, boolean nullable) {
        return getMlBankLoginConfig(key, name, name, defaultValue, readOnly, nullable);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue, boolean readOnly, boolean nullable) {
        // Every overload ends here, and this is the only place a BankLoginConfig is constructed.
        return new BankLoginConfig(key, name, desc, defaultValue, readOnly, nullable);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly, boolean nullable, String inputType) {
        BankLoginConfig config = getMlBankLoginConfig(key, name, name, defaultValue, readOnly, nullable);
        config.setType(inputType);
        // The password flag follows the input type: only the PASSWORD type's own text sets it
        // true, and any other type, or null, sets it false.
        config.setPassword(ConfigInputType.PASSWORD.getInputType().equals(inputType));
        return config;
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       String defaultValue, boolean readOnly, boolean nullable,
                                                       boolean password) {
        BankLoginConfig config = getMlBankLoginConfig(key, name, desc, defaultValue, readOnly, nullable);
        // A false flag leaves the item as it was built and calls nothing.
        if (password) {
            config.set2password();
        }
        return config;
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly, boolean nullable, boolean password) {
        return getMlBankLoginConfig(key, name, name, defaultValue, readOnly, nullable, password);
    }

    /**
     * A port item with a number default.
     */
    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       int defaultValue, boolean readOnly, boolean nullable) {
        // A port of 0 or less gives an empty default, so 0 never shows as a port, while 8443
        // becomes "8443". set2IntegerPort is applied to the built item, and its result is
        // returned.
        return getMlBankLoginConfig(key, name, desc, defaultValue <= 0 ? "" : String.valueOf(defaultValue), readOnly,
                nullable).set2IntegerPort();
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
                                                       boolean readOnly, boolean nullable, boolean password,
                                                       boolean hidden) {
        // The item is built as in the password form, and then hidden is set to the given value
        // whether it is true or false.
        BankLoginConfig config = getMlBankLoginConfig(key, name, name, defaultValue, readOnly, nullable, password);
        config.setHidden(hidden);
        return config;
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       List<MultiLangEnumBridge> sourceNames, String defaultValue,
                                                       boolean readOnly, boolean nullable, boolean password) {
        // The values are the names' descriptions in the same order, so the n-th value pairs with
        // the n-th name.
        List<String> sourceValues = new ArrayList<>(sourceNames.size());
        for (MultiLangEnumBridge sourceName : sourceNames) {
            sourceValues.add(sourceName.getDescription());
        }
        return getMlBankLoginConfig(key, name, desc, sourceNames, sourceValues, defaultValue, readOnly, nullable, password);
    }

    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
                                                       List<MultiLangEnumBridge> sourceNames, List<String> sourceValues,
                                                       String defaultValue, boolean readOnly, boolean nullable,
                                                       boolean password) {
        BankLoginConfig config = getMlBankLoginConfig(key, name, desc, defaultValue, readOnly, nullable, password);
        // The type becomes SELECT, whatever the earlier steps did to the item.
        config.setType(ConfigInputType.SELECT.getInputType());
        // Both lists are copied into new ArrayLists, so later changes to the caller's lists don't
        // reach the item.
        config.setSourceNames(new ArrayList<>(sourceNames));
        config.setSourceValues(new ArrayList<>(sourceValues));
        return config;
    }

    /**
     * The given text goes in the first position with empty strings in the other two; names and
     * descriptions are wrapped the same way.
     */
    private static MultiLangEnumBridge text(String text) {
        return new MultiLangEnumBridge(text, "", "");
    }
}
