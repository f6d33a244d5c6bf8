// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the response MybankEnterpriseAccountQhisdResponseV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

/**
 * Plain holder: nextTag is a String kept beside rd, whose rows carry the debit, credit and balance
 * amounts as Long and every other detail as String. Accessors only store and return values, with
 * no parsing, checks or copying of the list, so each field, the amounts included, reads null until
 * its setter runs.
 */
public class MybankEnterpriseAccountQhisdResponseV1 extends IcbcResponse {
    private String nextTag;
    private List<MybankEnterpriseAccountQhisdResponseRdV1> rd;

    public String getNextTag() {
        return nextTag;
    }

    public void setNextTag(String nextTag) {
        this.nextTag = nextTag;
    }

    public List<MybankEnterpriseAccountQhisdResponseRdV1> getRd() {
        return rd;
    }

    public void setRd(List<MybankEnterpriseAccountQhisdResponseRdV1> rd) {
        this.rd = rd;
    }

    public static class MybankEnterpriseAccountQhisdResponseRdV1 {
        private String drcrf;
        private Long debitAmount;
        private Long creditAmount;
        private Long balance;
        private String recipAccountNo;
        private String recipAccountName;
        private String recipBankName;
        private String summary;
        private String postscript;
        private String refNo;
        private String busiDate;
        private String busiTime;
        private String onlySequence;
        private String currency;

        public String getDrcrf() {
            return drcrf;
        }

        public void setDrcrf(String drcrf) {
            this.drcrf = drcrf;
        }

        public Long getDebitAmount() {
            return debitAmount;
        }

        public void setDebitAmount(Long debitAmount) {
            this.debitAmount = debitAmount;
        }

        public Long getCreditAmount() {
            return creditAmount;
        }

        public void setCreditAmount(Long creditAmount) {
            this.creditAmount = creditAmount;
        }

        public Long getBalance() {
            return balance;
        }

        public void setBalance(Long balance) {
            this.balance = balance;
        }

        public String getRecipAccountNo() {
            return recipAccountNo;
        }

        public void setRecipAccountNo(String recipAccountNo) {
            this.recipAccountNo = recipAccountNo;
        }

        public String getRecipAccountName() {
            return recipAccountName;
        }

        public void setRecipAccountName(String recipAccountName) {
            this.recipAccountName = recipAccountName;
        }

        public String getRecipBankName() {
            return recipBankName;
        }

        public void setRecipBankName(String recipBankName) {
            this.recipBankName = recipBankName;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getPostscript() {
            return postscript;
        }

        public void setPostscript(String postscript) {
            this.postscript = postscript;
        }

        public String getRefNo() {
            return refNo;
        }

        public void setRefNo(String refNo) {
            this.refNo = refNo;
        }

        public String getBusiDate() {
            return busiDate;
        }

        public void setBusiDate(String busiDate) {
            this.busiDate = busiDate;
        }

        public String getBusiTime() {
            return busiTime;
        }

        public void setBusiTime(String busiTime) {
            this.busiTime = busiTime;
        }

        public String getOnlySequence() {
            return onlySequence;
        }

        public void setOnlySequence(String onlySequence) {
            this.onlySequence = onlySequence;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }
    }
}
