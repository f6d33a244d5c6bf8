/*
 * Plain holder for one transaction line as OverseaDBHelper moves it: saveDetails writes every
 * field but id to a new aqap_oversea_detail row, and getDetails fills every field but createtime
 * back from a stored row. The fields carry no checks, and the getters and setters only read and
 * write them.
 */
package kd.ebg.aqap.proxy.oversea.entity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * One transaction line (a :61: entry with its :86: narrative) taken from an oversea bank file
 * (entity aqap_oversea_detail). detail_no identifies the line: a file read again adds no second row.
 */
public class OverseaDetail {

    /**
     * Row id. Only getDetails sets it, from the stored row, where it breaks ties in the date
     * order, so a line built from a file leaves it null.
     */
    private Long id;
    /**
     * Together with number and the customer, this is the key saveDetails checks before it stores a
     * line, so a second line with the same key is skipped.
     */
    private String detail_no;
    /**
     * When empty, saveDetails stores the line under the customer of the current context instead.
     */
    private String customId;
    /** account number */
    private String number;
    /**
     * Together with number, this is the account key that MT942 lines are grouped by when a balance
     * is derived from them.
     */
    private String currency;
    /**
     * Stored as the start of that day in the system time zone. getDetails filters and orders on
     * it, and a balance derived from MT942 lines takes the latest of their dates.
     */
    private LocalDate txDate;
    /** SWIFT transaction type, e.g. NTRF */
    private String transType;
    /** CREDIT or DEBIT */
    private String cordFlag;
    /**
     * Its direction comes from cordFlag: movedBalance subtracts it for DEBIT and adds it for any
     * other flag.
     */
    private BigDecimal txAmt;
    private String explanation;
    /** the other side's account */
    private String benefitAccNo;
    private String benefitAccName;
    private String benefitBankName;
    /**
     * Becomes the bank name of a balance derived from this line.
     */
    private String payBankName;
    private String payBankVersion;
    /**
     * Named in the update source of a derived balance, as MT942: followed by the file name.
     */
    private String detailFileName;
    /**
     * Converted in the system time zone when saved. getDetails does not read it back, so it stays
     * null there.
     */
    private LocalDateTime createtime;
    /** the reference for the account owner (the payment's end-to-end id) */
    private String extField1;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDetail_no() {
        return detail_no;
    }

    public void setDetail_no(String detail_no) {
        this.detail_no = detail_no;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public LocalDate getTxDate() {
        return txDate;
    }

    public void setTxDate(LocalDate txDate) {
        this.txDate = txDate;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getCordFlag() {
        return cordFlag;
    }

    public void setCordFlag(String cordFlag) {
        this.cordFlag = cordFlag;
    }

    public BigDecimal getTxAmt() {
        return txAmt;
    }

    public void setTxAmt(BigDecimal txAmt) {
        this.txAmt = txAmt;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getBenefitAccNo() {
        return benefitAccNo;
    }

    public void setBenefitAccNo(String benefitAccNo) {
        this.benefitAccNo = benefitAccNo;
    }

    public String getBenefitAccName() {
        return benefitAccName;
    }

    public void setBenefitAccName(String benefitAccName) {
        this.benefitAccName = benefitAccName;
    }

    public String getBenefitBankName() {
        return benefitBankName;
    }

    public void setBenefitBankName(String benefitBankName) {
        this.benefitBankName = benefitBankName;
    }

    public String getPayBankName() {
        return payBankName;
    }

    public void setPayBankName(String payBankName) {
        this.payBankName = payBankName;
    }

    public String getPayBankVersion() {
        return payBankVersion;
    }

    public void setPayBankVersion(String payBankVersion) {
        this.payBankVersion = payBankVersion;
    }

    public String getDetailFileName() {
        return detailFileName;
    }

    public void setDetailFileName(String detailFileName) {
        this.detailFileName = detailFileName;
    }

    public LocalDateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }

    public String getExtField1() {
        return extField1;
    }

    public void setExtField1(String extField1) {
        this.extField1 = extField1;
    }
}
