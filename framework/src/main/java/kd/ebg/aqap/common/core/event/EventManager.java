package kd.ebg.aqap.common.core.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Listeners of the program's events, by event name; a listener gets the event's parameters as
 * JSON text.
 */
public class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    private final Map<String, List<Consumer<String>>> listeners = new ConcurrentHashMap<>(8);

    private EventManager() {
    }

    public static EventManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a listener that stays for every later event of the name.
     */
    public void onAlways(String event, Consumer<String> listener) {
        listeners.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(listener);
    }
}
