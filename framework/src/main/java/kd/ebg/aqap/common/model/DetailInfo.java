/*
 * Holds one account transaction from a bank answer as plain properties, plus two stores of extra
 * fields: the jsonMap JSON text and the sysFields map. getJsonMap combines them when read. With
 * sysFields empty it returns jsonMap unchanged. Otherwise it parses jsonMap, starts from an empty
 * object when jsonMap is null, blank or not parseable, and lays sysFields over it, so a key
 * present in both keeps the sysFields value. Because the merge happens at read time, setJsonMap
 * and writes to sysFields() may come in either order. setUseCn and setUseCN write the same field.
 */
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * One account transaction (detail) parsed from a bank answer. jsonMap is the JSON text of extra fields.
 */
public class DetailInfo {
    private String accNo;
    private String accName;
    private String bankName;
    private String currency;
    private BigDecimal balance;
    private BigDecimal debitAmount;
    private BigDecimal creditAmount;
    private LocalDate transDate;
    private LocalDateTime transTime;
    private String oppAccNo;
    private String oppAccName;
    private String oppBankName;
    private String explanation;
    private String useCn;
    private String transType;
    private String bankDetailNo;
    private String receiptNo;
    private String vouhNo;
    private String bizRefNo;
    private String kdFlag;
    private String payBankDetailSeqID;
    /**
     * Raw extra-field text exactly as set; getJsonMap never writes back to it, so the merged form
     * exists only in the returned string.
     */
    private String jsonMap;
    /**
     * Final and insertion-ordered; it starts with capacity 0 and is filled only by callers writing
     * through sysFields().
     */
    private final Map<String, String> sysFields = new LinkedHashMap<>(0);
    /**
     * A Boolean object, so it stays null until set, and callers that unbox it must handle null.
     */
    private Boolean history;
    private String bankLoginID;
    private String bankVersionID;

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

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        this.debitAmount = debitAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public LocalDateTime getTransTime() {
        return transTime;
    }

    public void setTransTime(LocalDateTime transTime) {
        this.transTime = transTime;
    }

    public String getOppAccNo() {
        return oppAccNo;
    }

    public void setOppAccNo(String oppAccNo) {
        this.oppAccNo = oppAccNo;
    }

    public String getOppAccName() {
        return oppAccName;
    }

    public void setOppAccName(String oppAccName) {
        this.oppAccName = oppAccName;
    }

    public String getOppBankName() {
        return oppBankName;
    }

    public void setOppBankName(String oppBankName) {
        this.oppBankName = oppBankName;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getUseCn() {
        return useCn;
    }

    public void setUseCn(String useCn) {
        this.useCn = useCn;
    }

    /**
     * Second setter spelling for the same useCn field, so binding by either property name ends in
     * one value.
     */
    public void setUseCN(String useCn) {
        this.useCn = useCn;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getBankDetailNo() {
        return bankDetailNo;
    }

    public void setBankDetailNo(String bankDetailNo) {
        this.bankDetailNo = bankDetailNo;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getVouhNo() {
        return vouhNo;
    }

    public void setVouhNo(String vouhNo) {
        this.vouhNo = vouhNo;
    }

    public String getBizRefNo() {
        return bizRefNo;
    }

    public void setBizRefNo(String bizRefNo) {
        this.bizRefNo = bizRefNo;
    }

    public String getKdFlag() {
        return kdFlag;
    }

    public void setKdFlag(String kdFlag) {
        this.kdFlag = kdFlag;
    }

    public String getPayBankDetailSeqID() {
        return payBankDetailSeqID;
    }

    public void setPayBankDetailSeqID(String payBankDetailSeqID) {
        this.payBankDetailSeqID = payBankDetailSeqID;
    }

    /**
     * The extra fields, with the values kept by DetailSysFiled whatever jsonMap was set to after them.
     */
    public String getJsonMap() {
        // Short path: with nothing in sysFields, the stored text comes back as is, even when it is
        // null or not valid JSON.
        if (sysFields.isEmpty()) {
            return jsonMap;
        }
        JSONObject fields = null;
        // Null or whitespace-only text skips parsing, and the code below replaces the null result
        // with a new empty object.
        try {
            fields = jsonMap == null || jsonMap.trim().isEmpty() ? null : JSONObject.parseObject(jsonMap);
        } catch (RuntimeException e) {
            // A parse failure is swallowed here, so the read still succeeds. The stored text's own
            // fields then do not appear in the result; only sysFields do.
            fields = null;
        }
        fields = fields == null ? new JSONObject() : fields;
        // putAll overwrites keys that are already present. For example, jsonMap {"a":"1","b":"2"}
        // with sysFields {b=9} yields a result with a=1 and b=9.
        fields.putAll(sysFields);
        // A new string is built on each call. Later changes to sysFields show up on the next read
        // without another setJsonMap.
        return fields.toJSONString();
    }

    /**
     * The values DetailSysFiled keeps with the transaction.
     */
    public Map<String, String> sysFields() {
        // Returns the live map itself, not a copy. Puts and removes through it directly change
        // what getJsonMap returns.
        return sysFields;
    }

    public void setJsonMap(String jsonMap) {
        this.jsonMap = jsonMap;
    }

    public Boolean getHistory() {
        return history;
    }

    public void setHistory(Boolean history) {
        this.history = history;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

}
