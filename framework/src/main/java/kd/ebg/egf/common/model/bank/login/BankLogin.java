/*
 * Carries one login row as strings, plus a nested Key of login id and customer id; the class only
 * stores values. BankParameter reads its ip, port, charset, protocol, timeout and name as the
 * second tier of a parameter lookup.
 */
package kd.ebg.egf.common.model.bank.login;

/**
 * A bank login (front machine or API user) configured on the platform (entity ebg_bank_login).
 */
public class BankLogin {
    /**
     * Identity lives in the Key object, not in separate fields; it stays null until setKey is
     * called, so getKey().getBankLoginId() needs a key to be set first.
     */
    private Key key;
    private String bankVersionId;
    private String name;
    private String enable;
    private String ip;
    /**
     * port and timeout are kept as text and reach BankParameter's callers unparsed.
     */
    private String port;
    private String charset;
    private String protocol;
    private String timeout;

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    /** Identity of a bank login: its id within a customer. */
    public static class Key {
        private String bankLoginId;
        private String customId;

        /**
         * Leaves both ids null, to be filled by the setters.
         */
        public Key() {
        }

        public Key(String bankLoginId, String customId) {
            this.bankLoginId = bankLoginId;
            this.customId = customId;
        }

        public String getBankLoginId() {
            return bankLoginId;
        }

        public void setBankLoginId(String bankLoginId) {
            this.bankLoginId = bankLoginId;
        }

        public String getCustomId() {
            return customId;
        }

        public void setCustomId(String customId) {
            this.customId = customId;
        }
    }

}
