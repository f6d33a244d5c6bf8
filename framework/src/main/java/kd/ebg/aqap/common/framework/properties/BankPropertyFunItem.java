package kd.ebg.aqap.common.framework.properties;

/**
 * A function of a bank's open platform that the customer has to open (balance, detail ...): the
 * business key, its texts and the bank's function codes.
 */
public class BankPropertyFunItem {

    private String key;
    private String name;
    private String desc;
    private String funStr;

    public static Builder builder() {
        return new Builder();
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getFunStr() {
        return funStr;
    }

    public static class Builder {

        private final BankPropertyFunItem item = new BankPropertyFunItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder name(String name) {
            item.name = name;
            return this;
        }

        public Builder desc(String desc) {
            item.desc = desc;
            return this;
        }

        public Builder funStr(String funStr) {
            item.funStr = funStr;
            return this;
        }

        public BankPropertyFunItem build() {
            return item;
        }
    }
}
