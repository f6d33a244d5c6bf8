// Test of the platform stand-in's store: settings file, filters, save then query.
package kd.bos.dataentity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class MemoryStoreTest {
    @TempDir
    Path dir;

    @Test
    void settingsFiltersAndSave() throws Exception {
        Path file = dir.resolve("settings.json");
        Files.writeString(file, "{\"ebg_bank_acnt\":[{\"accno\":\"A1\",\"customid\":\"c\",\"enable\":\"1\"},"
                + "{\"AccNo\":\"A2\",\"customid\":\"c\",\"enable\":\"0\"},{\"accno\":\"A3\",\"customid\":\"d\",\"enable\":\"1\"}]}",
                StandardCharsets.UTF_8);
        System.setProperty(MemoryStore.SETTINGS_PROPERTY, file.toString());

        QFilter f = new QFilter("customid", "=", "c").and(new QFilter("accno", "in", Arrays.asList("A2", "A3")));
        List<DynamicObject> rows = QueryServiceHelper.query("ebg_bank_acnt", "accno,enable", f.toArray());
        assertEquals(1, rows.size());
        assertEquals("A2", rows.get(0).getString("ACCNO"));
        assertNull(rows.get(0).get("customid"));
        assertEquals("A1", QueryServiceHelper.queryOne("ebg_bank_acnt", "*",
                QFilter.of("enable = ? and customid like 'c%'", "1").toArray()).getString("accno"));

        DynamicObject o = BusinessDataServiceHelper.newDynamicObject("ebg_simulator");
        o.set("key", "Account");
        o.set("content_tag", "x");
        SaveServiceHelper.save(new DynamicObject[] {o});
        DynamicObject loaded = BusinessDataServiceHelper.loadSingle("ebg_simulator", "key",
                new QFilter("key", "=", "Account").toArray());
        assertNotNull(loaded);
        loaded.set("key", "Account");
        SaveServiceHelper.save(loaded.getDataEntityType(), new DynamicObject[] {loaded});
        DynamicObjectCollection all = QueryServiceHelper.query("ebg_simulator", "id,content_tag", null);
        assertEquals(1, all.size());
        assertEquals("x", all.get(0).getString("content_tag"));
        assertEquals(o.getLong("id"), all.get(0).getLong("id"));
    }
}
