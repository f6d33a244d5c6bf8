/*
 * Holds one reconciliation item as plain strings plus a numeric status, with two free text fields
 * for extra values. getBiz/setBiz work on reversedBizField and getSys/setSys work on
 * reversedSysField, both through the shared read and write helpers, so each field holds one JSON
 * object of string values. The plain setters replace that whole text at once.
 */
package kd.ebg.aqap.common.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * One balance reconciliation (statement) item of an account and month.
 */
public class BalanceReconciliationDetail {
    private String accNo;
    private String currency;
    private String month;
    private String statementNo;
    /**
     * Kept as text; nothing in this class parses it or sets its scale.
     */
    private String balance;
    private String checkStatus;
    private Integer status;
    private String statusName;
    private String statusMsg;
    private String bankStatus;
    private String bankMsg;
    private String reversedBizField;
    private String reversedSysField;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getStatementNo() {
        return statementNo;
    }

    public void setStatementNo(String statementNo) {
        this.statementNo = statementNo;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getReversedBizField() {
        return reversedBizField;
    }

    public void setReversedBizField(String reversedBizField) {
        this.reversedBizField = reversedBizField;
    }

    public String getReversedSysField() {
        return reversedSysField;
    }

    public void setReversedSysField(String reversedSysField) {
        this.reversedSysField = reversedSysField;
    }

    /** A bank-specific value kept in the JSON text of reversedBizField. */
    public String getBiz(String key) {
        return read(reversedBizField, key);
    }

    public void setBiz(String key, String value) {
        // Each call parses and writes back the whole object, so other keys are kept, and setting
        // the same key twice keeps only the last value.
        this.reversedBizField = write(reversedBizField, key, value);
    }

    /** A value the framework keeps between calls, in the JSON text of reversedSysField. */
    public String getSys(String key) {
        return read(reversedSysField, key);
    }

    public void setSys(String key, String value) {
        this.reversedSysField = write(reversedSysField, key, value);
    }

    /**
     * Null or empty text means nothing is stored yet and gives null, and a missing key also gives
     * null. Any other text must be a JSON object, or fastjson's parse fails.
     */
    private static String read(String text, String key) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return JSON.parseObject(text).getString(key);
    }

    /**
     * Starts a new object when the field is empty, otherwise adds to the parsed one. For example,
     * text {"a":"1"} with key b and value 2 becomes an object holding both a and b. A null value
     * is put under the key, but by default fastjson leaves null entries out of toJSONString, so
     * the key drops out of the stored text.
     */
    private static String write(String text, String key, String value) {
        JSONObject json = text == null || text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        json.put(key, value);
        return json.toJSONString();
    }

}
