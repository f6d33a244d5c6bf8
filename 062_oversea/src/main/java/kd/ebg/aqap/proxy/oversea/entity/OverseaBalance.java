/*
 * Holds one balance row of an oversea bank account as plain fields with getters and setters and no
 * logic of its own. Its fields cover identity and owner (id, number, name, customId), the bank and
 * bank version, the currency, the balance date, four amounts and the source file in updateSource.
 * Seven free extension fields take whatever the filling code puts in them.
 */
package kd.ebg.aqap.proxy.oversea.entity;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * One account balance taken from an oversea bank file (entity aqap_oversea_balance): the
 * closing balance of an MT940 statement or an intraday balance from MT942 reports.
 */
public class OverseaBalance {

    private Long id;
    /** account number */
    private String number;
    /** account name */
    private String name;
    /**
     * A free status code; nothing in this class checks its value.
     */
    private String status;
    /** "1": the row counts */
    private String enable;
    private String customId;
    private String bankName;
    private String bankVersion;
    private String currency;
    /** the file the balance came from */
    private String updateSource;
    /**
     * A LocalDateTime rather than a date, so an intraday balance can keep its time of day.
     */
    private LocalDateTime balanceDate;
    /**
     * No amount is checked or derived here: current, available, last-day and frozen are each set
     * on their own, and nothing ties available to current minus frozen.
     */
    private BigDecimal currentBalance;
    private BigDecimal availableBalance;
    private BigDecimal lastDayBalance;
    private BigDecimal frozenBalance;
    /**
     * The three named and the four numbered extension strings carry no meaning in this class;
     * their use rests with the code that fills them.
     */
    private String extSystemField;
    private String extBizField;
    private String extConfigField;
    private String extField1;
    private String extField2;
    private String extField3;
    private String extField4;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * enable is a string flag; per the field's note only "1" marks the row as counting, yet the
     * setter accepts any value, null included.
     */
    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUpdateSource() {
        return updateSource;
    }

    public void setUpdateSource(String updateSource) {
        this.updateSource = updateSource;
    }

    /**
     * LocalDateTime is immutable, so returning the stored value directly lets no caller change
     * this row.
     */
    public LocalDateTime getBalanceDate() {
        return balanceDate;
    }

    public void setBalanceDate(LocalDateTime balanceDate) {
        this.balanceDate = balanceDate;
    }

    /**
     * BigDecimal is immutable too, so the amount getters hand out the stored values without
     * copying and nothing outside can alter them.
     */
    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(BigDecimal currentBalance) {
        this.currentBalance = currentBalance;
    }

    public BigDecimal getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(BigDecimal availableBalance) {
        this.availableBalance = availableBalance;
    }

    public BigDecimal getLastDayBalance() {
        return lastDayBalance;
    }

    public void setLastDayBalance(BigDecimal lastDayBalance) {
        this.lastDayBalance = lastDayBalance;
    }

    public BigDecimal getFrozenBalance() {
        return frozenBalance;
    }

    public void setFrozenBalance(BigDecimal frozenBalance) {
        this.frozenBalance = frozenBalance;
    }

    public String getExtSystemField() {
        return extSystemField;
    }

    public void setExtSystemField(String extSystemField) {
        this.extSystemField = extSystemField;
    }

    public String getExtBizField() {
        return extBizField;
    }

    public void setExtBizField(String extBizField) {
        this.extBizField = extBizField;
    }

    public String getExtConfigField() {
        return extConfigField;
    }

    public void setExtConfigField(String extConfigField) {
        this.extConfigField = extConfigField;
    }

    public String getExtField1() {
        return extField1;
    }

    public void setExtField1(String extField1) {
        this.extField1 = extField1;
    }

    public String getExtField2() {
        return extField2;
    }

    public void setExtField2(String extField2) {
        this.extField2 = extField2;
    }

    public String getExtField3() {
        return extField3;
    }

    public void setExtField3(String extField3) {
        this.extField3 = extField3;
    }

    public String getExtField4() {
        return extField4;
    }

    public void setExtField4(String extField4) {
        this.extField4 = extField4;
    }
}
