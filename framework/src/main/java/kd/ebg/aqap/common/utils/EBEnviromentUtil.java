package kd.ebg.aqap.common.utils;

/**
 * Which environment the gateway runs in.
 */
public class EBEnviromentUtil {

    /** System property naming the environment; "product" means production. */
    public static final String ENV_PROPERTY = "ebg.env";

    private EBEnviromentUtil() {
    }

    /** True only when the system property ebg.env is "product"; unset means not production. */
    public static boolean isProduct() {
        return "product".equalsIgnoreCase(System.getProperty(ENV_PROPERTY));
    }
}
