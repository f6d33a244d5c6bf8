// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the request InvestmentEnterpriseFinancialPshuadvsubmitRequestV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.InvestmentEnterpriseFinancialPshuadvsubmitResponseV1;

public class InvestmentEnterpriseFinancialPshuadvsubmitRequestV1 extends AbstractIcbcRequest<InvestmentEnterpriseFinancialPshuadvsubmitResponseV1> {

    @Override
    public Class<InvestmentEnterpriseFinancialPshuadvsubmitResponseV1> responseType() {
        return InvestmentEnterpriseFinancialPshuadvsubmitResponseV1.class;
    }

    public static class InvestmentEnterpriseFinancialPshuadvsubmitRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private int totalNumber;
        private String accountNo;
        private String currency;
        private String accountName;
        private List<InvestmentEnterpriseFinancialPshuadvsubmitRequestRdV1> rd;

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

        public List<InvestmentEnterpriseFinancialPshuadvsubmitRequestRdV1> getRd() {
            return rd;
        }

        public void setRd(List<InvestmentEnterpriseFinancialPshuadvsubmitRequestRdV1> rd) {
            this.rd = rd;
        }
    }

    public static class InvestmentEnterpriseFinancialPshuadvsubmitRequestRdV1 {
        private String iSeqNo;
        private String productCode;
        private String erpSeq;
        private String terminationQuota;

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

        public String getTerminationQuota() {
            return terminationQuota;
        }

        public void setTerminationQuota(String terminationQuota) {
            this.terminationQuota = terminationQuota;
        }
    }
}
