/*
 * Holds one deposit transfer item between a current account and a fixed or notice deposit account,
 * kept mostly as string fields plus a numeric status. subBizType picks the direction through the
 * isCTF, isFTC, isCTA and isWNB checks. reqNbr may carry a mark that sets a bank-returned
 * reference apart from one stored without it. reversedBizField holds extra bank values as one JSON
 * object, read by get and written by put. Amounts, rates and most dates stay as text; tranDate is
 * the only typed field.
 */
package kd.ebg.aqap.common.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.time.LocalDateTime;

/**
 * One current/fixed/notice deposit transfer item. subBizType holds the direction code (CTF, FTC, CTA, ATC, WNB).
 */
public class CurAndFixedInfo {
    /** Mark put before a bank reference that the bank returned, see setReqNbrWithTag. */
    public static final String REQ_NBR_TAG = "BANK:";

    private String batchSeqId;
    private String detailSeqId;
    private String subBizType;
    private String accNo;
    private String accName;
    private String acntBankNo;
    private String currency;
    /**
     * Kept as text; nothing in this class parses it or sets its scale.
     */
    private String amount;
    private String explanation;
    /**
     * The only date held as a LocalDateTime; rateDate, openDate, endDate, endIntDate and closeDate
     * stay as strings.
     */
    private LocalDateTime tranDate;
    private String fixedAccNo;
    private String fixedAccName;
    private String fixedAcntBank;
    private String fixedAcntBankNo;
    private String depositTermValue;
    private String nextDepositType;
    private String inftyp;
    private String notifyId;
    /**
     * Starts with REQ_NBR_TAG or not, depending on which setter wrote it; read it through
     * getReqNbrWithoutTag when the bare reference is needed.
     */
    private String reqNbr;
    private String priceNo;
    private String rate;
    private String rateDate;
    private String openDate;
    private String endDate;
    private String endIntDate;
    private String closeDate;
    private String closeInt;
    private String accBal;
    private String fixInt;
    private String fixActInt;
    private String fixTaxInt;
    private Integer status;
    private String statusName;
    private String statusMsg;
    private String bankStatus;
    private String bankMsg;
    /**
     * One JSON object in text form, written key by key through put or replaced whole by
     * setReversedBizField.
     */
    private String reversedBizField;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getDetailSeqId() {
        return detailSeqId;
    }

    public void setDetailSeqId(String detailSeqId) {
        this.detailSeqId = detailSeqId;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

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

    public String getAcntBankNo() {
        return acntBankNo;
    }

    public void setAcntBankNo(String acntBankNo) {
        this.acntBankNo = acntBankNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public LocalDateTime getTranDate() {
        return tranDate;
    }

    public void setTranDate(LocalDateTime tranDate) {
        this.tranDate = tranDate;
    }

    public String getFixedAccNo() {
        return fixedAccNo;
    }

    public void setFixedAccNo(String fixedAccNo) {
        this.fixedAccNo = fixedAccNo;
    }

    public String getFixedAccName() {
        return fixedAccName;
    }

    public void setFixedAccName(String fixedAccName) {
        this.fixedAccName = fixedAccName;
    }

    public String getFixedAcntBank() {
        return fixedAcntBank;
    }

    public void setFixedAcntBank(String fixedAcntBank) {
        this.fixedAcntBank = fixedAcntBank;
    }

    public String getFixedAcntBankNo() {
        return fixedAcntBankNo;
    }

    public void setFixedAcntBankNo(String fixedAcntBankNo) {
        this.fixedAcntBankNo = fixedAcntBankNo;
    }

    public String getDepositTermValue() {
        return depositTermValue;
    }

    public void setDepositTermValue(String depositTermValue) {
        this.depositTermValue = depositTermValue;
    }

    public String getNextDepositType() {
        return nextDepositType;
    }

    public void setNextDepositType(String nextDepositType) {
        this.nextDepositType = nextDepositType;
    }

    public String getInftyp() {
        return inftyp;
    }

    public void setInftyp(String inftyp) {
        this.inftyp = inftyp;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getReqNbr() {
        return reqNbr;
    }

    public void setReqNbr(String reqNbr) {
        this.reqNbr = reqNbr;
    }

    public String getPriceNo() {
        return priceNo;
    }

    public void setPriceNo(String priceNo) {
        this.priceNo = priceNo;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRateDate() {
        return rateDate;
    }

    public void setRateDate(String rateDate) {
        this.rateDate = rateDate;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndIntDate() {
        return endIntDate;
    }

    public void setEndIntDate(String endIntDate) {
        this.endIntDate = endIntDate;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public String getCloseInt() {
        return closeInt;
    }

    public void setCloseInt(String closeInt) {
        this.closeInt = closeInt;
    }

    public String getAccBal() {
        return accBal;
    }

    public void setAccBal(String accBal) {
        this.accBal = accBal;
    }

    public String getFixInt() {
        return fixInt;
    }

    public void setFixInt(String fixInt) {
        this.fixInt = fixInt;
    }

    public String getFixActInt() {
        return fixActInt;
    }

    public void setFixActInt(String fixActInt) {
        this.fixActInt = fixActInt;
    }

    public String getFixTaxInt() {
        return fixTaxInt;
    }

    public void setFixTaxInt(String fixTaxInt) {
        this.fixTaxInt = fixTaxInt;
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

    /**
     * Replaces every value that get and put see; the text set here must be a JSON object for them
     * to work later.
     */
    public void setReversedBizField(String reversedBizField) {
        this.reversedBizField = reversedBizField;
    }

    /** Bank reference stored with the mark of a bank-returned reference in front. */
    public void setReqNbrWithTag(String reqNbr) {
        // Prepends the mark with no check: "123" is stored as "BANK:123", null becomes
        // "BANK:null", and a value that is already marked gets a second mark.
        this.reqNbr = REQ_NBR_TAG + reqNbr;
    }

    /** The bank reference without the mark that setReqNbrWithTag put in front. */
    public String getReqNbrWithoutTag() {
        // Strips one leading mark only: "BANK:123" gives "123", an unmarked "123" comes back as
        // is, and null stays null. setReqNbr stores values without the mark, so both forms can
        // occur in this field.
        if (reqNbr != null && reqNbr.startsWith(REQ_NBR_TAG)) {
            return reqNbr.substring(REQ_NBR_TAG.length());
        }
        return reqNbr;
    }

    /** Current to fixed deposit. */
    public boolean isCTF() {
        // The direction checks ignore case and return false for a null subBizType, so "ctf" counts
        // as CTF and an unset type matches none of them.
        return "CTF".equalsIgnoreCase(subBizType);
    }

    /** Fixed deposit to current. */
    public boolean isFTC() {
        return "FTC".equalsIgnoreCase(subBizType);
    }

    /** Current to call (notice) deposit. */
    public boolean isCTA() {
        return "CTA".equalsIgnoreCase(subBizType);
    }

    /** Withdrawal of a call (notice) deposit balance. */
    public boolean isWNB() {
        return "WNB".equalsIgnoreCase(subBizType);
    }

    /** A bank-specific value kept in the JSON text of reversedBizField. */
    public String get(String key) {
        // Parses the JSON text again on every call. A null or empty field gives null, as does a
        // missing key; values that are not strings come back through fastjson's getString
        // conversion.
        if (reversedBizField == null || reversedBizField.isEmpty()) {
            return null;
        }
        return JSON.parseObject(reversedBizField).getString(key);
    }

    /**
     * Reads, changes and writes back the whole object, so existing keys are kept and a repeated
     * key is overwritten. For example, an empty field with put("k","v") becomes {"k":"v"}.
     * Existing text must be a JSON object, or parsing fails before anything is written.
     */
    public void put(String key, String value) {
        JSONObject json = reversedBizField == null || reversedBizField.isEmpty()
                ? new JSONObject() : JSON.parseObject(reversedBizField);
        // A null value goes into the map, but by default fastjson leaves null entries out of
        // toJSONString, so the key vanishes from the stored text.
        json.put(key, value);
        this.reversedBizField = json.toJSONString();
    }

}
