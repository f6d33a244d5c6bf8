/*
 * Carries one financing redeem item between the framework and a bank service. It holds the request
 * side (batch and detail ids, account, currency, amount, share number, product and securities
 * account) and the bank's answer (bankFinancingSeqId, status, messages). All members are plain
 * accessors with no checks or conversions, so every value is stored and returned exactly as given.
 */
package kd.ebg.aqap.common.model.financing;

/**
 * One financing (wealth product) redeem item.
 */
public class FinancingInfo {
    private String batchSeqId;
    private String detailSeqId;
    private String detailBizNo;
    private String accNo;
    private String accName;
    private String currency;
    /**
     * A String rather than a BigDecimal, so this class does no numeric parsing, scaling or
     * validation; callers must convert it themselves.
     */
    private String amount;
    /**
     * Also free text; nothing here relates it to amount or checks that it is numeric.
     */
    private String number;
    private String productCode;
    private String securitiesAccNo;
    /**
     * The bank's own reference for the item, kept apart from the framework's batchSeqId and
     * detailSeqId.
     */
    private String bankFinancingSeqId;
    /**
     * Integer, so it is null until set. statusName and statusMsg have their own setters and are
     * not derived from it here.
     */
    private Integer status;
    private String statusName;
    private String statusMsg;
    /**
     * The bank's raw status code and message are kept beside the framework status and are not
     * mapped onto it by this class.
     */
    private String bankStatus;
    private String bankMsg;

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

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getSecuritiesAccNo() {
        return securitiesAccNo;
    }

    public void setSecuritiesAccNo(String securitiesAccNo) {
        this.securitiesAccNo = securitiesAccNo;
    }

    public String getBankFinancingSeqId() {
        return bankFinancingSeqId;
    }

    public void setBankFinancingSeqId(String bankFinancingSeqId) {
        this.bankFinancingSeqId = bankFinancingSeqId;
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

}
