package kd.ebg.egf.common.constant;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Texts the connectors compare bank answers with (status words, place names, summaries), kept in
 * the resource ebg-constants.properties (UTF-8); a key it lacks gives null.
 */
public class PropertiesConstants {

    private static final String RESOURCE = "ebg-constants.properties";

    private static final Properties VALUES = load();

    private PropertiesConstants() {
    }

    public static String getValue(String key) {
        return VALUES.getProperty(key);
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = PropertiesConstants.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (in != null) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + RESOURCE, e);
        }
        return properties;
    }
}
