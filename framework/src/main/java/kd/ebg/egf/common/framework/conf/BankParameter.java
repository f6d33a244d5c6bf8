/*
 * Resolves a bank login's parameter by key through three tiers, each consulted only while the
 * value found so far is blank: the stored property value, a fixed set of fields of the login
 * record, then the default registered for the bank version. The login record is fetched from the
 * repository bean on first need and kept for the life of the instance. getCharset builds on the
 * same lookup.
 */
package kd.ebg.egf.common.framework.conf;

import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.repository.bank.property.BankPropertyRepository;

/**
 * The parameters of one bank login. A key is looked up, in this order, among the login's
 * property values (ebg_bank_property), the login's own fields (ip, port, charset, protocol,
 * timeout ...), then the defaults that the bank's registration gives its login configuration and
 * its property items. The registration states a time-out in minutes, the login in seconds.
 */
public class BankParameter implements IParameter {

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Either id may be null; a null login id skips the property and login tiers, leaving only the
     * registered default.
     */
    private final String bankVersionId;
    private final String bankLoginId;
    /**
     * Cached login record; loginLoaded marks that the lookup already ran, so a login that was not
     * found stays null and is not queried again.
     */
    private BankLogin bankLogin;
    private boolean loginLoaded;

    public BankParameter(String bankVersionId, String bankLoginId) {
        this.bankVersionId = bankVersionId;
        this.bankLoginId = bankLoginId;
    }

    @Override
    public String getBankParameter(String key) {
        if (key == null) {
            return null;
        }
        String value = bankLoginId == null ? null : BankPropertyRepository.findValue(bankLoginId, key);
        // A blank or whitespace-only value counts as absent and falls through to the next tier.
        if (isBlank(value)) {
            value = loginField(key);
        }
        if (isBlank(value)) {
            BankVersion bank = BankBundleManager.getInstance().getBankVersionInfo(bankVersionId);
            if (bank != null) {
                value = bank.getDefaultValue(key);
                // Only a registered default is converted; a timeout from the property or login
                // tier is returned as stored. For example, a default of "2" becomes "120".
                if ("timeout".equalsIgnoreCase(key) && !isBlank(value)) {
                    value = minutesToSeconds(value);
                }
            }
        }
        return value;
    }

    @Override
    public String getCharset() {
        String charset = getBankParameter("charset");
        // The charset is trimmed; when every tier is blank the result is UTF-8.
        return isBlank(charset) ? DEFAULT_CHARSET : charset.trim();
    }

    private String loginField(String key) {
        BankLogin login = bankLogin();
        if (login == null) {
            return null;
        }
        // The key is lower-cased only for this match, so "Host" and "IP" both give the login's ip.
        switch (key.toLowerCase()) {
            case "ip":
            case "host":
                return login.getIp();
            case "port":
            case "exchangeport":
                return login.getPort();
            case "charset":
                return login.getCharset();
            case "protocol":
            case "exchangeprotocol":
                return login.getProtocol();
            case "timeout":
                return login.getTimeout();
            case "name":
                return login.getName();
            default:
                return null;
        }
    }

    private BankLogin bankLogin() {
        if (!loginLoaded) {
            loginLoaded = true;
            if (bankLoginId != null) {
                bankLogin = SpringContextUtil.getBean(BankLoginRepository.class).findById(bankLoginId, null);
            }
        }
        return bankLogin;
    }

    private static String minutesToSeconds(String minutes) {
        try {
            return String.valueOf(Integer.parseInt(minutes.trim()) * 60);
        } catch (NumberFormatException e) {
            // A value that is not a whole number, such as "1.5", is returned unchanged; " 2 " is
            // trimmed first and gives "120".
            return minutes;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
