/*
 * Carries one payment item through its handling: its identity and place in a batch, amount and
 * currency, payer and payee (income*) account data, proxy bank data and the bank's answer (status,
 * messages, bank serial numbers). Most members are plain get/set pairs. Several fields also have
 * accessors spelled with "ID" or "CN" that read or write the same field, so binding by either name
 * reaches one value. getSameBank, getUrgent, getIndividual, getForce and getMerge turn an unset
 * flag into false, while getSameCity and getBondGoodsFlag return the raw, possibly null, value.
 * The is2* and isBondGoodsFlag methods give primitive readings. reversedBizField holds a JSON
 * object of bank-specific values that setBiz extends one key at a time.
 */
package kd.ebg.aqap.common.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * One payment item (a detail of a payment batch) as the framework keeps it and the bank services read and update it.
 * Property {@code status} holds the state id of {@code PaymentState} (column status_id).
 */
public class PaymentInfo {
    private String id;
    private String customId;
    private String bankLoginId;
    private String bankVersionID;
    private String bizType;
    private String subBizType;
    private String implClassName;
    private String queryImplClassName;
    private String packageKey;
    private String packageId;
    /**
     * Integer, not int, so it is null until set; nothing here checks it against the number of
     * items in the batch.
     */
    private Integer totalCount;
    /**
     * Kept separately from amount; no code here sums or checks amounts against it.
     */
    private BigDecimal totalAmount;
    /**
     * Read through both getBatchSeqId and getBatchSeqID but written only through setBatchSeqId.
     */
    private String batchSeqId;
    private String detailSeqId;
    private String detailBizNo;
    private LocalDateTime insertTime;
    private LocalDateTime requestTime;
    private BigDecimal amount;
    private String currency;
    private String useCode;
    private String useCn;
    private String explanation;
    /**
     * The six flags below are Boolean objects and stay null until set. The getters differ in how
     * they report null, so check which getter a caller uses before relying on a false result.
     */
    private Boolean sameBank;
    private Boolean sameCity;
    private Boolean urgent;
    private Boolean individual;
    private Boolean force;
    private Boolean merge;
    private String feeType;
    private LocalDateTime bookingTime;
    private String mobiles;
    private String beneEmail;
    private String accNo;
    private String accName;
    private String bankName;
    private String bankAddress;
    private String areaCode;
    private String accCountry;
    private String accCity;
    private String agentAccNo;
    private String incomeAccNo;
    private String incomeAccName;
    private String incomeBankName;
    private String incomeBankAddress;
    private String incomeAreaCode;
    private String incomeSwiftCode;
    private String incomeCnaps;
    private String incomeCountry;
    private String incomeProvince;
    private String incomeCity;
    private String incomeAddress;
    private String incomeBranchNo;
    private Integer status;
    private String statusName;
    private String statusMsg;
    private String bankStatus;
    private String bankMsg;
    private String errorMsg;
    private String bankBatchSeqId;
    private String bankDetailSeqId;
    private String bankSerialNo;
    private LocalDateTime lastSubmitTime;
    private String lastSubmitRequestReq;
    private LocalDateTime submitSuccessTime;
    private String payerFeeType;
    /**
     * Independent of amount; nothing here derives one from the other.
     */
    private BigDecimal actualAmount;
    private String transactionRemarks;
    private String proxyAccNo;
    private String proxyBankCountry;
    private String proxyBankSwiftCode;
    private String proxyBankName;
    private String proxyBankAddress;
    /**
     * Compared with currency by isDiffCurrency; a null or empty value here means "not a different
     * currency".
     */
    private String payCurrency;
    private String bankRefID;
    private String isoCurrencyCode;
    private String payProperty;
    /**
     * Read raw by getBondGoodsFlag (possibly null) and null-safe by isBondGoodsFlag.
     */
    private Boolean bondGoodsFlag;
    private String contractNo;
    private String applyName;
    private String applyPhone;
    private String remitNo;
    private String reversed4;
    private String kdFlagID;
    /**
     * Holds JSON object text once setBiz has run; setReversedBizField replaces it wholesale, and
     * setBiz later parses whatever was stored.
     */
    private String reversedBizField;
    /**
     * Stored exactly as given; unlike reversedBizField, no method here parses or extends it.
     */
    private String reversedSysField;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public String getQueryImplClassName() {
        return queryImplClassName;
    }

    public void setQueryImplClassName(String queryImplClassName) {
        this.queryImplClassName = queryImplClassName;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public void setPackageKey(String packageKey) {
        this.packageKey = packageKey;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    /**
     * Alias getter for the same field. There is no setBatchSeqID, so writes must use
     * setBatchSeqId.
     */
    public String getBatchSeqID() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getDetailSeqId() {
        return detailSeqId;
    }

    /**
     * Alias getter for detailSeqId. As with the batch id, only the "Id" spelling has a setter.
     */
    public String getDetailSeqID() {
        return detailSeqId;
    }

    public void setDetailSeqId(String detailSeqId) {
        this.detailSeqId = detailSeqId;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public LocalDateTime getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(LocalDateTime requestTime) {
        this.requestTime = requestTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }

    public String getUseCn() {
        return useCn;
    }

    /**
     * Same field as getUseCn; setUseCn and setUseCN below both write it, so any of the four
     * accessors sees one value.
     */
    public String getUseCN() {
        return useCn;
    }

    public void setUseCn(String useCn) {
        this.useCn = useCn;
    }

    public void setUseCN(String useCn) {
        this.useCn = useCn;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    /**
     * False when the flag is not set.
     */
    public Boolean getSameBank() {
        // The field itself stays null after this call; the getter only maps a stored null to false
        // and never returns null.
        return Boolean.TRUE.equals(sameBank);
    }

    public void setSameBank(Boolean sameBank) {
        this.sameBank = sameBank;
    }

    /**
     * Unlike the neighbouring flags, this getter returns the stored value, which may be null.
     * Auto-unboxing that null throws a NullPointerException, so use is2SameCity for a null-safe
     * reading.
     */
    public Boolean getSameCity() {
        return sameCity;
    }

    public void setSameCity(Boolean sameCity) {
        this.sameCity = sameCity;
    }

    /**
     * False when the flag is not set.
     */
    public Boolean getUrgent() {
        return Boolean.TRUE.equals(urgent);
    }

    public void setUrgent(Boolean urgent) {
        this.urgent = urgent;
    }

    /**
     * False when the flag is not set.
     */
    public Boolean getIndividual() {
        return Boolean.TRUE.equals(individual);
    }

    public void setIndividual(Boolean individual) {
        this.individual = individual;
    }

    /**
     * False when the flag is not set.
     */
    public Boolean getForce() {
        // getForce is the only null-safe reading of this flag; no is2* method exists for it.
        return Boolean.TRUE.equals(force);
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    /**
     * False when the flag is not set.
     */
    public Boolean getMerge() {
        // Gives the same answer as is2Merge, boxed.
        return Boolean.TRUE.equals(merge);
    }

    public void setMerge(Boolean merge) {
        this.merge = merge;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public LocalDateTime getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(LocalDateTime bookingTime) {
        this.bookingTime = bookingTime;
    }

    public String getMobiles() {
        return mobiles;
    }

    public void setMobiles(String mobiles) {
        this.mobiles = mobiles;
    }

    public String getBeneEmail() {
        return beneEmail;
    }

    public void setBeneEmail(String beneEmail) {
        this.beneEmail = beneEmail;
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

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAccCountry() {
        return accCountry;
    }

    public void setAccCountry(String accCountry) {
        this.accCountry = accCountry;
    }

    public String getAccCity() {
        return accCity;
    }

    public void setAccCity(String accCity) {
        this.accCity = accCity;
    }

    public String getAgentAccNo() {
        return agentAccNo;
    }

    public void setAgentAccNo(String agentAccNo) {
        this.agentAccNo = agentAccNo;
    }

    public String getIncomeAccNo() {
        return incomeAccNo;
    }

    public void setIncomeAccNo(String incomeAccNo) {
        this.incomeAccNo = incomeAccNo;
    }

    public String getIncomeAccName() {
        return incomeAccName;
    }

    public void setIncomeAccName(String incomeAccName) {
        this.incomeAccName = incomeAccName;
    }

    public String getIncomeBankName() {
        return incomeBankName;
    }

    public void setIncomeBankName(String incomeBankName) {
        this.incomeBankName = incomeBankName;
    }

    public String getIncomeBankAddress() {
        return incomeBankAddress;
    }

    public void setIncomeBankAddress(String incomeBankAddress) {
        this.incomeBankAddress = incomeBankAddress;
    }

    public String getIncomeAreaCode() {
        return incomeAreaCode;
    }

    public void setIncomeAreaCode(String incomeAreaCode) {
        this.incomeAreaCode = incomeAreaCode;
    }

    public String getIncomeSwiftCode() {
        return incomeSwiftCode;
    }

    public void setIncomeSwiftCode(String incomeSwiftCode) {
        this.incomeSwiftCode = incomeSwiftCode;
    }

    public String getIncomeCnaps() {
        return incomeCnaps;
    }

    public void setIncomeCnaps(String incomeCnaps) {
        this.incomeCnaps = incomeCnaps;
    }

    public String getIncomeCountry() {
        return incomeCountry;
    }

    public void setIncomeCountry(String incomeCountry) {
        this.incomeCountry = incomeCountry;
    }

    public String getIncomeProvince() {
        return incomeProvince;
    }

    public void setIncomeProvince(String incomeProvince) {
        this.incomeProvince = incomeProvince;
    }

    public String getIncomeCity() {
        return incomeCity;
    }

    public void setIncomeCity(String incomeCity) {
        this.incomeCity = incomeCity;
    }

    public String getIncomeAddress() {
        return incomeAddress;
    }

    public void setIncomeAddress(String incomeAddress) {
        this.incomeAddress = incomeAddress;
    }

    public String getIncomeBranchNo() {
        return incomeBranchNo;
    }

    public void setIncomeBranchNo(String incomeBranchNo) {
        this.incomeBranchNo = incomeBranchNo;
    }

    /**
     * Null until set. statusName and statusMsg are set separately and not derived from this value
     * here.
     */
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

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getBankBatchSeqId() {
        return bankBatchSeqId;
    }

    /**
     * Unlike batchSeqId, this field has alias accessors both ways: get/setBankBatchSeqId and
     * get/setBankBatchSeqID all reach the same field.
     */
    public String getBankBatchSeqID() {
        return bankBatchSeqId;
    }

    public void setBankBatchSeqId(String bankBatchSeqId) {
        this.bankBatchSeqId = bankBatchSeqId;
    }

    public void setBankBatchSeqID(String bankBatchSeqId) {
        this.bankBatchSeqId = bankBatchSeqId;
    }

    public String getBankDetailSeqId() {
        return bankDetailSeqId;
    }

    /**
     * The same pattern as bankBatchSeqId: both spellings exist for the getter and the setter.
     */
    public String getBankDetailSeqID() {
        return bankDetailSeqId;
    }

    public void setBankDetailSeqId(String bankDetailSeqId) {
        this.bankDetailSeqId = bankDetailSeqId;
    }

    public void setBankDetailSeqID(String bankDetailSeqId) {
        this.bankDetailSeqId = bankDetailSeqId;
    }

    public String getBankSerialNo() {
        return bankSerialNo;
    }

    public void setBankSerialNo(String bankSerialNo) {
        this.bankSerialNo = bankSerialNo;
    }

    public LocalDateTime getLastSubmitTime() {
        return lastSubmitTime;
    }

    public void setLastSubmitTime(LocalDateTime lastSubmitTime) {
        this.lastSubmitTime = lastSubmitTime;
    }

    /**
     * Kept as free text; nothing here builds it from the other fields.
     */
    public String getLastSubmitRequestReq() {
        return lastSubmitRequestReq;
    }

    public void setLastSubmitRequestReq(String lastSubmitRequestReq) {
        this.lastSubmitRequestReq = lastSubmitRequestReq;
    }

    public LocalDateTime getSubmitSuccessTime() {
        return submitSuccessTime;
    }

    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) {
        this.submitSuccessTime = submitSuccessTime;
    }

    public String getPayerFeeType() {
        return payerFeeType;
    }

    public void setPayerFeeType(String payerFeeType) {
        this.payerFeeType = payerFeeType;
    }

    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(BigDecimal actualAmount) {
        this.actualAmount = actualAmount;
    }

    public String getTransactionRemarks() {
        return transactionRemarks;
    }

    public void setTransactionRemarks(String transactionRemarks) {
        this.transactionRemarks = transactionRemarks;
    }

    public String getProxyAccNo() {
        return proxyAccNo;
    }

    public void setProxyAccNo(String proxyAccNo) {
        this.proxyAccNo = proxyAccNo;
    }

    public String getProxyBankCountry() {
        return proxyBankCountry;
    }

    public void setProxyBankCountry(String proxyBankCountry) {
        this.proxyBankCountry = proxyBankCountry;
    }

    public String getProxyBankSwiftCode() {
        return proxyBankSwiftCode;
    }

    public void setProxyBankSwiftCode(String proxyBankSwiftCode) {
        this.proxyBankSwiftCode = proxyBankSwiftCode;
    }

    public String getProxyBankName() {
        return proxyBankName;
    }

    public void setProxyBankName(String proxyBankName) {
        this.proxyBankName = proxyBankName;
    }

    public String getProxyBankAddress() {
        return proxyBankAddress;
    }

    public void setProxyBankAddress(String proxyBankAddress) {
        this.proxyBankAddress = proxyBankAddress;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public String getBankRefID() {
        return bankRefID;
    }

    public void setBankRefID(String bankRefID) {
        this.bankRefID = bankRefID;
    }

    public String getIsoCurrencyCode() {
        return isoCurrencyCode;
    }

    public void setIsoCurrencyCode(String isoCurrencyCode) {
        this.isoCurrencyCode = isoCurrencyCode;
    }

    public String getPayProperty() {
        return payProperty;
    }

    public void setPayProperty(String payProperty) {
        this.payProperty = payProperty;
    }

    /**
     * Raw Boolean that may be null; isBondGoodsFlag below gives the null-safe primitive reading.
     */
    public Boolean getBondGoodsFlag() {
        return bondGoodsFlag;
    }

    public void setBondGoodsFlag(Boolean bondGoodsFlag) {
        this.bondGoodsFlag = bondGoodsFlag;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public String getApplyPhone() {
        return applyPhone;
    }

    public void setApplyPhone(String applyPhone) {
        this.applyPhone = applyPhone;
    }

    public String getRemitNo() {
        return remitNo;
    }

    public void setRemitNo(String remitNo) {
        this.remitNo = remitNo;
    }

    public String getReversed4() {
        return reversed4;
    }

    public void setReversed4(String reversed4) {
        this.reversed4 = reversed4;
    }

    public String getKdFlagID() {
        return kdFlagID;
    }

    public void setKdFlagID(String kdFlagID) {
        this.kdFlagID = kdFlagID;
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

    /** Null-safe reading of the same-bank flag. */
    public boolean is2SameBank() {
        return Boolean.TRUE.equals(sameBank);
    }

    /**
     * The only null-safe reading of sameCity, because getSameCity returns the raw value.
     */
    public boolean is2SameCity() {
        return Boolean.TRUE.equals(sameCity);
    }

    /**
     * The same result as getUrgent, but primitive, so it never needs unboxing.
     */
    public boolean is2Urgent() {
        return Boolean.TRUE.equals(urgent);
    }

    public boolean is2Individual() {
        return Boolean.TRUE.equals(individual);
    }

    public boolean is2Merge() {
        return Boolean.TRUE.equals(merge);
    }

    /**
     * A null flag reads as false here, while getBondGoodsFlag would return null.
     */
    public boolean isBondGoodsFlag() {
        return Boolean.TRUE.equals(bondGoodsFlag);
    }

    /** "true"/"false" text form of the to-individual flag. */
    public void setToIndividual(String toIndividual) {
        // Boolean.valueOf is true only for "true" in any case. Null, "", "1" or "yes" all store
        // FALSE, so this path never leaves the field null.
        this.individual = Boolean.valueOf(toIndividual);
    }

    /** True when a pay currency is given and differs from the account currency. */
    public boolean isDiffCurrency() {
        // Traces: payCurrency "usd" with currency "USD" gives false, because case is ignored.
        // "USD" with currency null gives true, because equalsIgnoreCase(null) is false. A null or
        // empty payCurrency always gives false.
        return payCurrency != null && !payCurrency.isEmpty() && !payCurrency.equalsIgnoreCase(currency);
    }

    /** Stores a bank-specific value under the key in the JSON text of reversedBizField. */
    public void setBiz(String key, String value) {
        // A null or empty field starts a new object. Otherwise the stored text is parsed, and
        // nothing catches a parse failure, so invalid text makes the call throw and leaves the
        // field unchanged.
        JSONObject json = reversedBizField == null || reversedBizField.isEmpty()
                ? new JSONObject() : JSON.parseObject(reversedBizField);
        // put replaces any earlier value under the same key.
        json.put(key, value);
        // The whole object is written back on each call. For example, {"a":"1"} followed by
        // setBiz("b","2") holds a=1 and b=2; a later setBiz("a","3") changes a to 3 and keeps b.
        this.reversedBizField = json.toJSONString();
    }

}
