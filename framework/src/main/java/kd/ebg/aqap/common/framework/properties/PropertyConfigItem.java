/*
 * Describes one configurable bank property and reads its current value. The Builder fills in one
 * shared instance that holds the texts, choices, defaults, input type, flags, bounds and checkers.
 * Value lookups ask BankPropertyRepository for rows under the item's key and the bank login id of
 * the current EBContext; when no row is found, they fall back to the defaults. The boolean and int
 * readers build on getCurrentValue. The set2 methods change the item in place and return it, so
 * they can be chained on a built item as well as through the Builder.
 */
package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.repository.bank.property.BankPropertyRepository;

/**
 * One property a bank offers for configuration (a switch, a mode, a number, a per-account
 * value). Its current value is the one configured for the bank login of the current request
 * (ebg_bank_property), or else the item's default. A per-account item (isAccNo) keeps one value
 * per account, in rows that name the account (accno).
 */
public class PropertyConfigItem {

    /**
     * The key is the lookup key for every repository query, so two items with the same key read
     * the same stored rows.
     */
    private String key;
    private MultiLangEnumBridge mlName;
    /**
     * All list fields start empty, and the Builder turns a null list into an empty one, so these
     * getters do not return null.
     */
    private List<MultiLangEnumBridge> mlDesc = new ArrayList<>(0);
    private List<MultiLangEnumBridge> mlSourceNames = new ArrayList<>(0);
    private List<String> sourceNames = new ArrayList<>(0);
    private List<String> sourceValues = new ArrayList<>(0);
    private List<String> defaultValues = new ArrayList<>(0);
    /**
     * An item with no type set belongs to the common parameter group.
     */
    private String type = BankPropertyConfigType.COMMON_PARAM.getName();
    /**
     * With no input type set, the item is plain text.
     */
    private String inputType = ConfigInputType.TEXT.getInputType();
    private boolean mustInput;
    private boolean accNo;
    private boolean readonly;
    private boolean hide;
    private boolean nullable;
    /**
     * These bounds are Integer objects, so null means no bound was set.
     */
    private Integer minValueNum;
    private Integer maxValueNum;
    private Integer maxLength;
    private ShowByFieldAndVal showByFieldAndVal;
    private List<PropertyChecker> checkers = new ArrayList<>(0);

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The value configured for the current bank login, or the first default.
     */
    public String getCurrentValue() {
        // The login id is null when no context exists, and the lookup then runs with a null id.
        String value = BankPropertyRepository.findValue(currentBankLoginId(), key);
        if (value != null) {
            return value;
        }
        // If nothing is stored, the first default is used; with no defaults the result is null.
        return defaultValues == null || defaultValues.isEmpty() ? null : defaultValues.get(0);
    }

    /**
     * Every value configured for the current bank login (a multi-choice item), or the defaults.
     */
    public List<String> getCurrentValues() {
        List<String> values = BankPropertyRepository.findValues(currentBankLoginId(), key);
        // If the repository returns an empty list, the defaults are used instead.
        if (!values.isEmpty()) {
            return values;
        }
        // The defaults are returned as a fresh copy, so a caller that changes the list does not
        // change the item.
        return defaultValues == null ? new ArrayList<>(0) : new ArrayList<>(defaultValues);
    }

    public boolean getCurrentValueAsBoolean() {
        String value = getCurrentValue();
        // The text is trimmed and compared with "true" ignoring case. For example, " TRUE " gives
        // true, while "1", "yes" or null give false.
        return value != null && "true".equalsIgnoreCase(value.trim());
    }

    /**
     * The current value as a number; 0 when it is empty or no number.
     */
    public int getCurrentValueAsInt() {
        String value = getCurrentValue();
        // An empty or blank value reads as 0, the same as a stored "0", so callers cannot tell the
        // two apart.
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        try {
            // Examples: "12 " gives 12. "3.5", "abc" and "99999999999" (which overflows int) all
            // throw NumberFormatException and give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The value configured for one account (the object id), or the first default.
     */
    public String getCurrentValueWithObjectID(String objectId) {
        // Looks up the row for this account under the current login first.
        String value = BankPropertyRepository.findValue(currentBankLoginId(), key, objectId);
        // When a login id is set and it has no row, the row stored with a null login id is tried
        // next. With no login id the first query already used null, so the second is skipped.
        if (value == null && currentBankLoginId() != null) {
            value = BankPropertyRepository.findValue(null, key, objectId);
        }
        if (value != null) {
            return value;
        }
        // With no row at either level, the first default is used, or null when there are no
        // defaults.
        return defaultValues == null || defaultValues.isEmpty() ? null : defaultValues.get(0);
    }

    /**
     * Reads the login id of the current request context, or null when no context is bound.
     */
    private static String currentBankLoginId() {
        EBContext context = EBContext.getContext();
        return context == null ? null : context.getBankLoginID();
    }

    /**
     * Switches the input type to integer, so it overrides any inputType given earlier.
     */
    public PropertyConfigItem set2Integer() {
        this.inputType = ConfigInputType.INTEGER.getInputType();
        return this;
    }

    /**
     * This flag can only be set here, on the item; the Builder has no setter for it.
     */
    public PropertyConfigItem set2Nullable() {
        this.nullable = true;
        return this;
    }

    public PropertyConfigItem set2MinValueNum(int minValueNum) {
        this.minValueNum = minValueNum;
        return this;
    }

    public PropertyConfigItem set2MaxValueNum(int maxValueNum) {
        this.maxValueNum = maxValueNum;
        return this;
    }

    /**
     * The maximum length likewise can only be set on the item, not through the Builder.
     */
    public PropertyConfigItem set2MaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public String getKey() {
        return key;
    }

    /**
     * The name is the only field with a public setter.
     */
    public void setMlName(MultiLangEnumBridge mlName) {
        this.mlName = mlName;
    }

    public MultiLangEnumBridge getMlName() {
        return mlName;
    }

    public List<MultiLangEnumBridge> getMlDesc() {
        return mlDesc;
    }

    public List<MultiLangEnumBridge> getMlSourceNames() {
        return mlSourceNames;
    }

    public List<String> getSourceNames() {
        return sourceNames;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public String getType() {
        return type;
    }

    public String getInputType() {
        return inputType;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public boolean isAccNo() {
        return accNo;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isNullable() {
        return nullable;
    }

    public Integer getMinValueNum() {
        return minValueNum;
    }

    public Integer getMaxValueNum() {
        return maxValueNum;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public ShowByFieldAndVal getShowByFieldAndVal() {
        return showByFieldAndVal;
    }

    public List<PropertyChecker> getCheckers() {
        return checkers;
    }

    public static class Builder {

        /**
         * Every Builder call writes into this single instance, and build returns it as is.
         */
        private final PropertyConfigItem item = new PropertyConfigItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder mlName(MultiLangEnumBridge mlName) {
            item.mlName = mlName;
            return this;
        }

        /**
         * A non-null list is stored as given, not copied, so later changes the caller makes to it
         * show up in the item.
         */
        public Builder mlDesc(List<MultiLangEnumBridge> mlDesc) {
            item.mlDesc = mlDesc == null ? new ArrayList<>(0) : mlDesc;
            return this;
        }

        /**
         * Replaces any earlier list with one holding just this element, even if the element is
         * null.
         */
        public Builder mlDesc(MultiLangEnumBridge mlDesc) {
            item.mlDesc = new ArrayList<>(1);
            item.mlDesc.add(mlDesc);
            return this;
        }

        /**
         * Delegates to the item's own set2 method, so both paths give the same result.
         */
        public Builder set2Integer() {
            item.set2Integer();
            return this;
        }

        public Builder set2MinValueNum(int minValueNum) {
            item.set2MinValueNum(minValueNum);
            return this;
        }

        public Builder set2MaxValueNum(int maxValueNum) {
            item.set2MaxValueNum(maxValueNum);
            return this;
        }

        /**
         * Works like the single-element mlDesc: it replaces the whole list.
         */
        public Builder mlSourceNames(MultiLangEnumBridge mlSourceName) {
            item.mlSourceNames = new ArrayList<>(1);
            item.mlSourceNames.add(mlSourceName);
            return this;
        }

        public Builder mlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
            item.mlSourceNames = mlSourceNames == null ? new ArrayList<>(0) : mlSourceNames;
            return this;
        }

        /**
         * The source names and source values are separate lists. Nothing here checks that they
         * have the same length.
         */
        public Builder sourceNames(List<String> sourceNames) {
            item.sourceNames = sourceNames == null ? new ArrayList<>(0) : sourceNames;
            return this;
        }

        public Builder sourceValues(List<String> sourceValues) {
            item.sourceValues = sourceValues == null ? new ArrayList<>(0) : sourceValues;
            return this;
        }

        public Builder defaultValues(List<String> defaultValues) {
            item.defaultValues = defaultValues == null ? new ArrayList<>(0) : defaultValues;
            return this;
        }

        public Builder type(String type) {
            item.type = type;
            return this;
        }

        public Builder inputType(String inputType) {
            item.inputType = inputType;
            return this;
        }

        public Builder mustInput(boolean mustInput) {
            item.mustInput = mustInput;
            return this;
        }

        public Builder isAccNo(boolean accNo) {
            item.accNo = accNo;
            return this;
        }

        public Builder readonly(boolean readonly) {
            item.readonly = readonly;
            return this;
        }

        public Builder isHide(boolean hide) {
            item.hide = hide;
            return this;
        }

        /**
         * This has the same effect as set2MinValueNum; whichever is called last wins.
         */
        public Builder minValueNum(int minValueNum) {
            item.minValueNum = minValueNum;
            return this;
        }

        public Builder maxValueNum(int maxValueNum) {
            item.maxValueNum = maxValueNum;
            return this;
        }

        public Builder showByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) {
            item.showByFieldAndVal = showByFieldAndVal;
            return this;
        }

        /**
         * A null argument becomes an empty list, which means no checks are applied.
         */
        public Builder checkers(List<PropertyChecker> checkers) {
            item.checkers = checkers == null ? new ArrayList<>(0) : checkers;
            return this;
        }

        /**
         * Builder calls made after build still change the item that was returned, because no copy
         * is made.
         */
        public PropertyConfigItem build() {
            return item;
        }
    }
}
