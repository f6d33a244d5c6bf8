// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** A data entity: field values in a map. Field names are case-insensitive. */
public class DynamicObject {
    private final DynamicObjectType type;
    final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        return values.get(key(name));
    }

    public void set(String name, Object value) {
        values.put(key(name), value);
    }

    public String getString(String name) {
        return Values.text(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.decimal(get(name));
    }

    public int getInt(String name) {
        BigDecimal d = Values.decimal(get(name));
        return d == null ? 0 : d.intValue();
    }

    public long getLong(String name) {
        BigDecimal d = Values.decimal(get(name));
        return d == null ? 0L : d.longValue();
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = Values.text(v);
        return s != null && ("1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim()));
    }

    public Date getDate(String name) {
        Long millis = Values.millis(get(name));
        return millis == null ? null : new Date(millis);
    }

    static String key(String name) {
        return name == null ? null : name.trim().toLowerCase();
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
