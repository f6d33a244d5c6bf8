/*
 * A plain holder filled only through its Builder, which writes straight into one instance and
 * hands that same instance out from build, without copying it. keyNames starts as an empty list
 * and the builder turns a null into a new empty list, so getKeyNames never returns null; a list
 * that is given is kept as it is, not copied. The other fields stay null unless the builder sets
 * them.
 */
package kd.ebg.aqap.common.framework.bank.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Who a bank registration is: bank, version id and names, and the names a bank is known by.
 */
public class BankVersionMetaInfo {

    private String bankShortName;
    private String bankName;
    private String bankVersionID;
    private String bankVersionName;
    private String description;
    private List<String> keyNames = new ArrayList<>(0);

    public static Builder builder() {
        return new Builder();
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getKeyNames() {
        return keyNames;
    }

    public static class Builder {

        /**
         * Every setter of this builder writes into this one object, so setter calls made after
         * build still change the object build returned.
         */
        private final BankVersionMetaInfo info = new BankVersionMetaInfo();

        public Builder bankShortName(String bankShortName) {
            info.bankShortName = bankShortName;
            return this;
        }

        public Builder bankName(String bankName) {
            info.bankName = bankName;
            return this;
        }

        public Builder bankVersionID(String bankVersionID) {
            info.bankVersionID = bankVersionID;
            return this;
        }

        public Builder bankVersionName(String bankVersionName) {
            info.bankVersionName = bankVersionName;
            return this;
        }

        public Builder description(String description) {
            info.description = description;
            return this;
        }

        public Builder keyNames(List<String> keyNames) {
            info.keyNames = keyNames == null ? new ArrayList<>(0) : keyNames;
            return this;
        }

        public BankVersionMetaInfo build() {
            return info;
        }
    }
}
