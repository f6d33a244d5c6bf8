/*
 * Plain carrier of header data, read and written only through accessors with no checks; EBResponse
 * keeps a header of this type next to its error, so the same object type describes both the
 * request and its answer. The IDs here sit next to same-named fields in EBContext (bizSeqID,
 * logBizSeqID, logRequestSeqID), which hold the serial numbers of the call on the thread.
 */
package kd.ebg.egf.common.entity.base;

/**
 * Header of a request from the business system and of its response: what is asked (bizType,
 * subBizType or operationName), for which account and customer, and the serial numbers of the call.
 * bankVersion names a bank login (front machine) when the request goes to one without an account.
 */
public class EBHeader {

    /**
     * bizType with subBizType, or operationName, selects what the request asks for; nothing here
     * requires either to be set.
     */
    private String bizType;
    private String subBizType;
    private String operationName;
    /**
     * Names the account of the request; bankVersion is the way to reach a bank login when no
     * account is given.
     */
    private String accNo;
    private String customId;
    private String bankVersion;
    private String currency;
    /**
     * Primitive longs, so an unset time reads as 0 instead of null.
     */
    private long requestTime;
    private long responseTime;
    /**
     * These three serial numbers correspond to the same-named EBContext fields; nothing here
     * checks them or ties them to each other.
     */
    private String bizSeqID;
    private String logBizSeqID;
    private String logRequestSeqID;
    /**
     * Free text; this class gives it no structure.
     */
    private String extData;
    private String identificationCode;
    private String clientName;
    private String clientVersion;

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

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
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

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public String getBizSeqID() {
        return bizSeqID;
    }

    public void setBizSeqID(String bizSeqID) {
        this.bizSeqID = bizSeqID;
    }

    public String getLogBizSeqID() {
        return logBizSeqID;
    }

    public void setLogBizSeqID(String logBizSeqID) {
        this.logBizSeqID = logBizSeqID;
    }

    public String getLogRequestSeqID() {
        return logRequestSeqID;
    }

    public void setLogRequestSeqID(String logRequestSeqID) {
        this.logRequestSeqID = logRequestSeqID;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getIdentificationCode() {
        return identificationCode;
    }

    public void setIdentificationCode(String identificationCode) {
        this.identificationCode = identificationCode;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }
}
