package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * The gateway's own switches, read from system properties: the data-centre check
 * (ebg.datacenter.check, ebg.datacenter.list), the accounts allowed to query details
 * (ebg.detail.accounts) and the IP list of open-API callers (ebg.ip.list, a white list unless
 * ebg.ip.mode is "black"). Lists are comma separated; nothing set means no restriction.
 */
public class SystemPropertyConfig {

    private SystemPropertyConfig() {
    }

    public static boolean isDatacenterCheckOpen() {
        return Boolean.parseBoolean(System.getProperty("ebg.datacenter.check", "false"));
    }

    public static List<String> getDatacenterList() {
        return list("ebg.datacenter.list");
    }

    public static List<String> getQueryDetailList() {
        return list("ebg.detail.accounts");
    }

    /**
     * True when the IP list is a white list, false when it is a black list.
     */
    public static boolean isMatchingMode() {
        return !"black".equalsIgnoreCase(System.getProperty("ebg.ip.mode", "white"));
    }

    public static List<String> getConfigIpList() {
        return list("ebg.ip.list");
    }

    private static List<String> list(String name) {
        List<String> values = new ArrayList<>(4);
        String text = System.getProperty(name);
        if (text != null) {
            for (String value : text.split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }
}
