// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the request MybankEnterpriseAccountQaccbalRequestV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseAccountQaccbalResponseV1;

public class MybankEnterpriseAccountQaccbalRequestV1 extends AbstractIcbcRequest<MybankEnterpriseAccountQaccbalResponseV1> {

    @Override
    public Class<MybankEnterpriseAccountQaccbalResponseV1> responseType() {
        return MybankEnterpriseAccountQaccbalResponseV1.class;
    }

    public static class MybankEnterpriseAccountQaccbalRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqno;
        private int totalNum;
        private String cis;
        private String bankCode;
        private String loginId;
        private List<MybankEnterpriseAccountQaccbalRequestRdV1> rd;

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

        public String getfSeqno() {
            return fSeqno;
        }

        public void setfSeqno(String fSeqno) {
            this.fSeqno = fSeqno;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }

        public String getCis() {
            return cis;
        }

        public void setCis(String cis) {
            this.cis = cis;
        }

        public String getBankCode() {
            return bankCode;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        public String getLoginId() {
            return loginId;
        }

        public void setLoginId(String loginId) {
            this.loginId = loginId;
        }

        public List<MybankEnterpriseAccountQaccbalRequestRdV1> getRd() {
            return rd;
        }

        public void setRd(List<MybankEnterpriseAccountQaccbalRequestRdV1> rd) {
            this.rd = rd;
        }
    }

    public static class MybankEnterpriseAccountQaccbalRequestRdV1 {
        private String iSeqno;
        private String accountNo;
        private String currency;
        private String bankType;

        public String getiSeqno() {
            return iSeqno;
        }

        public void setiSeqno(String iSeqno) {
            this.iSeqno = iSeqno;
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

        public String getBankType() {
            return bankType;
        }

        public void setBankType(String bankType) {
            this.bankType = bankType;
        }
    }
}
