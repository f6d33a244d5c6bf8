package kd.ebg.aqap.common.framework.info;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the program tells about itself: details by key.
 */
public final class Info {

    private final Map<String, Object> details;

    private Info(Builder builder) {
        this.details = Collections.unmodifiableMap(new LinkedHashMap<>(builder.content));
    }

    public Map<String, Object> getDetails() {
        return details;
    }

    public static class Builder {

        private final Map<String, Object> content = new LinkedHashMap<>(16);

        public Builder withDetail(String key, Object value) {
            content.put(key, value);
            return this;
        }

        public Info build() {
            return new Info(this);
        }
    }
}
