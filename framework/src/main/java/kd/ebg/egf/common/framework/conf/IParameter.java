package kd.ebg.egf.common.framework.conf;

/**
 * The parameters of one bank login.
 */
public interface IParameter {

    /**
     * The value configured for the key, or the registered default; null when neither exists.
     */
    String getBankParameter(String key);

    String getCharset();
}
