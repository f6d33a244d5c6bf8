// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the request InvestmentEnterpriseFinancialPshsubmitRequestV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.InvestmentEnterpriseFinancialPshsubmitResponseV1;

public class InvestmentEnterpriseFinancialPshsubmitRequestV1 extends AbstractIcbcRequest<InvestmentEnterpriseFinancialPshsubmitResponseV1> {

    /**
     * The ICBC SDK's request classes name their response type through getResponseClass, beside
     * getMethod, isNeedEncrypt and getBizContentClass. This stub declares only responseType, so
     * code calling those SDK members will not compile against it.
     */
    @Override
    public Class<InvestmentEnterpriseFinancialPshsubmitResponseV1> responseType() {
        return InvestmentEnterpriseFinancialPshsubmitResponseV1.class;
    }

    public static class InvestmentEnterpriseFinancialPshsubmitRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private int totalNumber;
        private String accountNo;
        private String currency;
        private String accountName;
        private List<InvestmentEnterpriseFinancialPshsubmitRequestRdV1> rd;

        public String getTransCode() {
            return transCode;
        }

        public void setTransCode(String transCode) {
            this.transCode = transCode;
        }

        public String getTranDate() {
            return tranDate;
        }

        public void setTranDate(String tranDate) {
            this.tranDate = tranDate;
        }

        public String getTranTime() {
            return tranTime;
        }

        public void setTranTime(String tranTime) {
            this.tranTime = tranTime;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getfSeqNo() {
            return fSeqNo;
        }

        public void setfSeqNo(String fSeqNo) {
            this.fSeqNo = fSeqNo;
        }

        public int getTotalNumber() {
            return totalNumber;
        }

        public void setTotalNumber(int totalNumber) {
            this.totalNumber = totalNumber;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public List<InvestmentEnterpriseFinancialPshsubmitRequestRdV1> getRd() {
            return rd;
        }

        public void setRd(List<InvestmentEnterpriseFinancialPshsubmitRequestRdV1> rd) {
            this.rd = rd;
        }
    }

    public static class InvestmentEnterpriseFinancialPshsubmitRequestRdV1 {
        private String iSeqNo;
        private String productCode;
        private String erpSeq;
        private Long purchaseAmount;

        public String getiSeqNo() {
            return iSeqNo;
        }

        public void setiSeqNo(String iSeqNo) {
            this.iSeqNo = iSeqNo;
        }

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public String getErpSeq() {
            return erpSeq;
        }

        public void setErpSeq(String erpSeq) {
            this.erpSeq = erpSeq;
        }

        public Long getPurchaseAmount() {
            return purchaseAmount;
        }

        public void setPurchaseAmount(Long purchaseAmount) {
            this.purchaseAmount = purchaseAmount;
        }
    }
}
