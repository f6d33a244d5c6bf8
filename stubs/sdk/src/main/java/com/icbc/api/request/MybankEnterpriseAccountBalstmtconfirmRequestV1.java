// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the request MybankEnterpriseAccountBalstmtconfirmRequestV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankEnterpriseAccountBalstmtconfirmResponseV1;

public class MybankEnterpriseAccountBalstmtconfirmRequestV1 extends AbstractIcbcRequest<MybankEnterpriseAccountBalstmtconfirmResponseV1> {

    @Override
    public Class<MybankEnterpriseAccountBalstmtconfirmResponseV1> responseType() {
        return MybankEnterpriseAccountBalstmtconfirmResponseV1.class;
    }

    public static class MybankEnterpriseAccountBalstmtconfirmRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private String accountNo;
        private String currency;
        private String month;
        private String statementNo;
        private Long balance;
        private String checkFlag;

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

        public Long getBalance() {
            return balance;
        }

        public void setBalance(Long balance) {
            this.balance = balance;
        }

        public String getCheckFlag() {
            return checkFlag;
        }

        public void setCheckFlag(String checkFlag) {
            this.checkFlag = checkFlag;
        }
    }
}
