package kd.ebg.egf.common.repository.bank.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The property values configured for a bank login (platform entity ebg_bank_property: bankloginid,
 * key, value, and accno for a value that belongs to one account of the login).
 */
public class BankPropertyRepository {

    public static final String ENTITY = "ebg_bank_property";

    private static final String FIELDS = "bankloginid,key,value,accno";

    private BankPropertyRepository() {
    }

    /**
     * The login's value for the key (a row without account), or null.
     */
    public static String findValue(String bankLoginId, String key) {
        for (DynamicObject row : rows(bankLoginId, key)) {
            if (isBlank(row.getString("accno"))) {
                return row.getString("value");
            }
        }
        return null;
    }

    /**
     * The value for the key that belongs to the account (object id), or null. Without a bank login
     * the rows of every login are looked at.
     */
    public static String findValue(String bankLoginId, String key, String objectId) {
        for (DynamicObject row : rows(bankLoginId, key)) {
            if (objectId != null && objectId.equals(row.getString("accno"))) {
                return row.getString("value");
            }
        }
        return null;
    }

    /**
     * Every value of the key for the login (a multi-valued item has one row per value).
     */
    public static List<String> findValues(String bankLoginId, String key) {
        List<String> values = new ArrayList<>(4);
        for (DynamicObject row : rows(bankLoginId, key)) {
            if (isBlank(row.getString("accno"))) {
                values.add(row.getString("value"));
            }
        }
        return values;
    }

    private static List<DynamicObject> rows(String bankLoginId, String key) {
        if (key == null) {
            return new ArrayList<>(0);
        }
        QFilter[] filters = isBlank(bankLoginId)
                ? new QFilter[]{new QFilter("key", "=", key)}
                : new QFilter[]{new QFilter("bankloginid", "=", bankLoginId), new QFilter("key", "=", key)};
        List<DynamicObject> rows = QueryServiceHelper.query(ENTITY, FIELDS, filters);
        return rows == null ? new ArrayList<>(0) : rows;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
