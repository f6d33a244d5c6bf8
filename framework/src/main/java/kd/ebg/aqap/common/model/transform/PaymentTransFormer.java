/*
 * Maps each instance field of PaymentInfo to a column of the stored payment once, when the class
 * loads: a fixed table of exceptions gives the column, otherwise the field name in snake case.
 * packPaymentInfo reads every mapped column, converts it to the field's type and sets the field
 * only when the result is non-null. packDynamicObject goes the other way and writes every field,
 * nulls included, into the row. The single shared instance comes from getInstance.
 */
package kd.ebg.aqap.common.model.transform;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Turns a stored payment (platform entity aqap_bd_paymentinfo) into a PaymentInfo and back. A
 * field is stored under its name in snake case (accNo in acc_no); the state is status_id.
 */
public class PaymentTransFormer {

    public static final String ENTITY = "aqap_bd_paymentinfo";

    /**
     * Columns that differ from the snake-case rule, such as status stored as status_id.
     */
    private static final Map<String, String> SPECIAL = new LinkedHashMap<>(8);

    static {
        SPECIAL.put("status", "status_id");
        SPECIAL.put("bankVersionID", "bank_version_id");
        SPECIAL.put("bankRefID", "bank_ref_id");
        SPECIAL.put("kdFlagID", "kd_flag_id");
        SPECIAL.put("beneEmail", "emails");
    }

    /**
     * Must stay below the static block, because static initializers run in textual order and the
     * constructor reads SPECIAL.
     */
    private static final PaymentTransFormer INSTANCE = new PaymentTransFormer();

    /**
     * PaymentInfo field to column.
     */
    private final Map<Field, String> columns = new LinkedHashMap<>(128);

    private PaymentTransFormer() {
        for (Field field : PaymentInfo.class.getDeclaredFields()) {
            // Static fields are constants, not stored values, so they get no column.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Lets the get and set calls below reach fields that are not public; without it they
            // throw IllegalAccessException.
            field.setAccessible(true);
            columns.put(field, SPECIAL.getOrDefault(field.getName(), snake(field.getName())));
        }
    }

    public static PaymentTransFormer getInstance() {
        return INSTANCE;
    }

    /**
     * The stored columns, comma separated, for a load.
     */
    public String selectFields() {
        return String.join(",", new ArrayList<>(columns.values()));
    }

    public List<String> columns() {
        return Collections.unmodifiableList(new ArrayList<>(columns.values()));
    }

    public PaymentInfo packPaymentInfo(DynamicObject dynamicObject) {
        PaymentInfo info = new PaymentInfo();
        for (Map.Entry<Field, String> column : columns.entrySet()) {
            Object value = read(dynamicObject, column.getValue(), column.getKey().getType());
            // A null leaves the field as new PaymentInfo() set it, which also keeps a primitive
            // field from being set to null.
            if (value != null) {
                try {
                    column.getKey().set(info, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return info;
    }

    /**
     * Writes the payment's fields into the stored row.
     */
    public DynamicObject packDynamicObject(PaymentInfo info, DynamicObject dynamicObject) {
        for (Map.Entry<Field, String> column : columns.entrySet()) {
            try {
                // Null fields are written too, so clearing a field clears its stored column.
                dynamicObject.set(column.getValue(), column.getKey().get(info));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return dynamicObject;
    }

    private static Object read(DynamicObject row, String column, Class<?> type) {
        Object raw = row.get(column);
        // An absent value becomes null, and the caller then skips the field.
        if (raw == null) {
            return null;
        }
        if (type == String.class) {
            return row.getString(column);
        }
        if (type == BigDecimal.class) {
            return row.getBigDecimal(column);
        }
        if (type == Integer.class || type == int.class) {
            return raw instanceof Number ? ((Number) raw).intValue() : row.getInt(column);
        }
        if (type == Boolean.class || type == boolean.class) {
            return raw instanceof Boolean ? raw : row.getBoolean(column);
        }
        if (type == LocalDateTime.class) {
            if (raw instanceof LocalDateTime) {
                return raw;
            }
            Date date = row.getDate(column);
            // A stored Date is read in the JVM's default time zone.
            return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
        }
        // Any other field type takes the stored object only when it is already of that type;
        // otherwise the field stays untouched.
        return type.isInstance(raw) ? raw : null;
    }

    private static String snake(String name) {
        StringBuilder sb = new StringBuilder(name.length() + 8);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                boolean prevUpper = i > 0 && Character.isUpperCase(name.charAt(i - 1));
                // An uppercase letter gets an underscore only when it is not first and does not
                // follow another uppercase letter, so accNo gives acc_no, payID gives pay_id and
                // Amount gives amount.
                if (i > 0 && !prevUpper) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
