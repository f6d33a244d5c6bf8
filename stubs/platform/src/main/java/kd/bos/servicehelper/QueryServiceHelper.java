// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.orm.query.QFilter;

/** Read-only queries: copies of matching rows with the selected fields. */
public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                String orderBy) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        result.addAll(MemoryStore.select(entityName, selectFields, filters, orderBy, false));
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = MemoryStore.select(entityName, selectFields, filters, null, false);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
