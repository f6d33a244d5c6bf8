package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.framework.conf.IParameter;

/**
 * Short ways to the current request's context: charset, bank parameters, running parameters.
 */
public class RequestContextUtils {

    private RequestContextUtils() {
    }

    public static EBContext getRequestContext() {
        return EBContext.getContext();
    }

    /**
     * The charset of the current bank login.
     */
    public static String getCharset() {
        return EBContext.getContext().getCharsetName();
    }

    public static IParameter getParameter() {
        return EBContext.getContext().getParameter();
    }

    /**
     * A value configured for the current bank login, or its registered default.
     */
    public static String getBankParameterValue(String key) {
        return getParameter().getBankParameter(key);
    }

    public static String getCustomId() {
        return EBContext.getContext().getCustomID();
    }

    /**
     * Running parameters live as long as the request: one step of a connector leaves a value for
     * the next (a page key, a trace id).
     */
    public static void setRunningParam(String key, String value) {
        EBContext context = EBContext.getContext();
        Map<String, String> params = context.getRunningParams();
        if (params == null) {
            params = new HashMap<>(8);
            context.setRunningParams(params);
        }
        params.put(key, value);
    }

    public static String getRunningParam(String key) {
        Map<String, String> params = EBContext.getContext().getRunningParams();
        return params == null ? null : params.get(key);
    }
}
