// Stand-in for the platform's API that the program calls; not the platform itself.
package kd.bos.dataentity.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * The platform's data, in memory: entity name -> rows by id. On first use it loads the settings
 * file named by the system property "ebg.settings", else the classpath resource "ebg-settings.json"
 * ({"entity": [{field: value, ...}, ...]}); with neither it starts empty.
 * Entity and field names are kept in lower case. Rows go in and come out as copies.
 */
public final class MemoryStore {
    public static final String SETTINGS_PROPERTY = "ebg.settings";
    public static final String SETTINGS_RESOURCE = "ebg-settings.json";

    /**
     * Rows live only in this process's memory and are rebuilt from the settings on each run, so
     * anything saved is lost when the JVM exits, unlike the platform, which writes its data to a
     * database.
     */
    private static final Map<String, Map<String, Map<String, Object>>> ENTITIES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static boolean loaded;

    private MemoryStore() {
    }

    /** Copies of the rows meeting every filter, with the selected fields ("*" or blank: all), in the given order. */
    public static synchronized List<DynamicObject> select(String entity, String fields, QFilter[] filters,
                                                          String orderBy, boolean withId) {
        load();
        List<DynamicObject> found = new ArrayList<>();
        for (Map<String, Object> values : rows(entity).values()) {
            DynamicObject row = copy(entity, values);
            if (matches(row, filters)) {
                found.add(row);
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            found.sort(order(orderBy));
        }
        List<String> selected = fields(fields);
        if (selected != null) {
            if (withId && !selected.contains("id")) {
                selected.add("id");
            }
            for (DynamicObject row : found) {
                row.values.keySet().retainAll(selected);
            }
        }
        return found;
    }

    /** Inserts each entity, or updates the stored row with the same id; an entity without an id gets one. */
    public static synchronized void save(DynamicObject[] objects) {
        load();
        for (DynamicObject object : objects) {
            Object id = object.get("id");
            if (id == null || Values.text(id).isBlank() || "0".equals(Values.text(id))) {
                id = IDS.incrementAndGet();
                object.set("id", id);
            }
            Map<String, Map<String, Object>> rows = rows(object.getDataEntityType().getName());
            rows.computeIfAbsent(Values.text(id), k -> new LinkedHashMap<>()).putAll(object.values);
        }
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static List<String> fields(String fields) {
        if (fields == null || fields.isBlank() || "*".equals(fields.trim())) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String f : fields.split(",")) {
            if (!f.isBlank()) {
                list.add(DynamicObject.key(f));
            }
        }
        return list;
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            Comparator<DynamicObject> c = (a, b) -> {
                Object x = a.get(field);
                Object y = b.get(field);
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : Values.compare(x, y);
            };
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    private static Map<String, Map<String, Object>> rows(String entity) {
        return ENTITIES.computeIfAbsent(DynamicObject.key(entity), k -> new LinkedHashMap<>());
    }

    private static DynamicObject copy(String entity, Map<String, Object> values) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(DynamicObject.key(entity)));
        row.values.putAll(values);
        return row;
    }

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        String text = readSettings();
        if (text == null || text.isBlank()) {
            return;
        }
        JSONObject root = JSON.parseObject(text);
        for (String entity : root.keySet()) {
            JSONArray list = root.getJSONArray(entity);
            List<DynamicObject> objects = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                DynamicObject object = new DynamicObject(new DynamicObjectType(DynamicObject.key(entity)));
                for (Map.Entry<String, Object> e : list.getJSONObject(i).entrySet()) {
                    object.set(e.getKey(), e.getValue());
                }
                Object id = object.get("id");
                if (id != null) {
                    try {
                        IDS.accumulateAndGet(Long.parseLong(Values.text(id).trim()), Math::max);
                    } catch (NumberFormatException ignored) {
                        // a non-numeric id stays as it is
                    }
                }
                objects.add(object);
            }
            save(objects.toArray(new DynamicObject[0]));
        }
    }

    private static String readSettings() {
        try {
            String path = System.getProperty(SETTINGS_PROPERTY);
            if (path != null && !path.isBlank()) {
                Path file = Paths.get(path);
                if (Files.isRegularFile(file)) {
                    return Files.readString(file, StandardCharsets.UTF_8);
                }
                System.err.println("settings file " + file.toAbsolutePath() + " not found; trying " + SETTINGS_RESOURCE);
            }
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = MemoryStore.class.getClassLoader();
            }
            try (InputStream in = loader.getResourceAsStream(SETTINGS_RESOURCE)) {
                return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the settings", e);
        }
    }
}
