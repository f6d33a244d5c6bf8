// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the request InvestmentEnterpriseFinancialQpshqryRequestV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.InvestmentEnterpriseFinancialQpshqryResponseV1;

public class InvestmentEnterpriseFinancialQpshqryRequestV1 extends AbstractIcbcRequest<InvestmentEnterpriseFinancialQpshqryResponseV1> {

    @Override
    public Class<InvestmentEnterpriseFinancialQpshqryResponseV1> responseType() {
        return InvestmentEnterpriseFinancialQpshqryResponseV1.class;
    }

    public static class InvestmentEnterpriseFinancialQpshqryRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private String qryFSeqNo;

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

        public String getQryFSeqNo() {
            return qryFSeqNo;
        }

        public void setQryFSeqNo(String qryFSeqNo) {
            this.qryFSeqNo = qryFSeqNo;
        }
    }
}
