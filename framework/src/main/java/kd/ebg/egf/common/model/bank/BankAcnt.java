/*
 * Holds one platform bank account row as plain strings with getters and setters and no logic of
 * its own. It links the account to a customer, a bank version and a bank login only through their
 * ids.
 */
package kd.ebg.egf.common.model.bank;

/**
 * A bank account configured on the platform (entity ebg_bank_acnt).
 */
public class BankAcnt {
    private String accNo;
    private String accName;
    private String currency;
    /**
     * customId, bankVersionId and bankLoginId hold ids, not the records; a caller that needs those
     * records loads them itself.
     */
    private String customId;
    private String bankVersionId;
    private String bankLoginId;
    /**
     * enable is kept as a string, so any check of it compares text as stored rather than a
     * boolean.
     */
    private String enable;
    private String province;
    private String city;
    private String bankName;
    private String areaCode;
    private String cnaps;
    private String country;
    private String accEcnyLevel;
    private String accEcnyType;

    /**
     * Getters and setters only pass the reference through; no value is trimmed, checked or
     * defaulted, so unset fields stay null.
     */
    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getCnaps() {
        return cnaps;
    }

    public void setCnaps(String cnaps) {
        this.cnaps = cnaps;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAccEcnyLevel() {
        return accEcnyLevel;
    }

    public void setAccEcnyLevel(String accEcnyLevel) {
        this.accEcnyLevel = accEcnyLevel;
    }

    public String getAccEcnyType() {
        return accEcnyType;
    }

    public void setAccEcnyType(String accEcnyType) {
        this.accEcnyType = accEcnyType;
    }

}
