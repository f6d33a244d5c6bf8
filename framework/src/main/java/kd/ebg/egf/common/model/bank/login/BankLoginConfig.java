/*
 * Describes one configuration item that a bank's login form shows: its key, multilingual name and
 * description, default, input type and limits, and a rule that shows it only for another item's
 * value. Items are built by the constructor and then adjusted by chained set2 calls, each setting
 * one or a few fields and returning the same object, as in new
 * BankLoginConfig(...).set2IntegerPort().set2Nullable(). The input type starts as text, and each
 * set2 call that names a type overwrites it, so the last such call wins.
 */
package kd.ebg.egf.common.model.bank.login;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;

/**
 * One item a bank login of a bank is configured with (an address, a port, a customer number, a
 * key file ...): its key, its texts, its default value and how it is entered. The set2... methods
 * adjust the item and return it.
 */
public class BankLoginConfig {

    private String key;
    private MultiLangEnumBridge name;
    private MultiLangEnumBridge desc;
    private String defaultValue;
    private boolean readOnly;
    private boolean nullable;
    private boolean password;
    private boolean hidden;
    /**
     * set2Date8, set2password, set2Integer, set2IntegerPort and set2InputType all overwrite this,
     * so among them the last call decides the type.
     */
    private String type = ConfigInputType.TEXT.getInputType();
    /**
     * Both lists start empty rather than null; they become null only if a setter passes null.
     */
    private List<MultiLangEnumBridge> sourceNames = new ArrayList<>(0);
    private List<String> sourceValues = new ArrayList<>(0);
    /**
     * The limits are Integer and stay null while unset, so no limit is recorded; only set2Date8,
     * set2IntegerPort, set2MaxLength, set2MinValueNum and set2MaxValueNum fill them.
     */
    private Integer maxLength;
    private Integer minValueNum;
    private Integer maxValueNum;
    /**
     * Set only by set2IntegerPort; no method clears it.
     */
    private boolean port;
    private ShowByFieldAndVal showByFieldAndVal;

    public BankLoginConfig() {
    }

    /**
     * Leaves the type as text and password, hidden and port false; set2 calls refine the item
     * afterwards.
     */
    public BankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc, String defaultValue,
                           boolean readOnly, boolean nullable) {
        this.key = key;
        this.name = name;
        this.desc = desc;
        this.defaultValue = defaultValue;
        this.readOnly = readOnly;
        this.nullable = nullable;
    }

    public BankLoginConfig set2ReadOnly() {
        this.readOnly = true;
        return this;
    }

    public BankLoginConfig set2Nullable() {
        this.nullable = true;
        return this;
    }

    public BankLoginConfig set2Nullable(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    /**
     * A date written yyyyMMdd (eight digits).
     */
    public BankLoginConfig set2Date8() {
        // Sets only the text type and a maximum length of 8; the yyyyMMdd form is left to whatever
        // reads the item.
        this.type = ConfigInputType.TEXT.getInputType();
        this.maxLength = 8;
        return this;
    }

    public BankLoginConfig set2password() {
        // Sets both the flag and the password type; a later type-setting call changes the type but
        // leaves password true.
        this.password = true;
        this.type = ConfigInputType.PASSWORD.getInputType();
        return this;
    }

    public BankLoginConfig set2Integer() {
        this.type = ConfigInputType.INTEGER.getInputType();
        return this;
    }

    /**
     * An integer between 0 and 65535.
     */
    public BankLoginConfig set2IntegerPort() {
        this.type = ConfigInputType.INTEGER.getInputType();
        // The bounds 0 to 65535 cover every TCP and UDP port number; a later set2MinValueNum or
        // set2MaxValueNum replaces them.
        this.port = true;
        this.minValueNum = 0;
        this.maxValueNum = 65535;
        return this;
    }

    public BankLoginConfig set2InputType(String type) {
        // The type is stored as given, with no lookup in ConfigInputType.
        this.type = type;
        return this;
    }

    public BankLoginConfig set2MaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public BankLoginConfig set2MinValueNum(int minValueNum) {
        this.minValueNum = minValueNum;
        return this;
    }

    public BankLoginConfig set2MaxValueNum(int maxValueNum) {
        this.maxValueNum = maxValueNum;
        return this;
    }

    public BankLoginConfig set2MlDesc(MultiLangEnumBridge desc) {
        this.desc = desc;
        return this;
    }

    /**
     * Shown only while another item holds one of the given values.
     */
    public BankLoginConfig set2ShowByFieldAndVal(ShowByFieldAndVal showByFieldAndVal) {
        // Replaces any earlier rule; null removes it.
        this.showByFieldAndVal = showByFieldAndVal;
        return this;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    public void setName(MultiLangEnumBridge name) {
        this.name = name;
    }

    public MultiLangEnumBridge getDesc() {
        return desc;
    }

    public BankLoginConfig setDesc(MultiLangEnumBridge desc) {
        this.desc = desc;
        return this;
    }

    public BankLoginConfig setDesc(String desc) {
        // Wraps the plain text in a new MultiLangEnumBridge; setDesc, setMlDesc and set2MlDesc
        // otherwise make the same replacement.
        this.desc = new MultiLangEnumBridge(desc, "", "");
        return this;
    }

    public BankLoginConfig setMlDesc(MultiLangEnumBridge desc) {
        this.desc = desc;
        return this;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Like setDesc, this returns the item and can sit in a set2 chain; no other method sets
     * hidden.
     */
    public BankLoginConfig setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<MultiLangEnumBridge> getSourceNames() {
        return sourceNames;
    }

    /**
     * Replaces the list object itself; passing null makes getSourceNames return null.
     */
    public void setSourceNames(List<MultiLangEnumBridge> sourceNames) {
        this.sourceNames = sourceNames;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public void setSourceValues(List<String> sourceValues) {
        this.sourceValues = sourceValues;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public Integer getMinValueNum() {
        return minValueNum;
    }

    /**
     * minValueNum, maxValueNum and port have no plain setters; only the set2 methods change them.
     */
    public Integer getMaxValueNum() {
        return maxValueNum;
    }

    public boolean isPort() {
        return port;
    }

    public ShowByFieldAndVal getShowByFieldAndVal() {
        return showByFieldAndVal;
    }
}
