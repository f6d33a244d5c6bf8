// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the response MybankEnterpriseAccountBalstmtqryResponseV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

/**
 * Plain holder: rd lists rows of account, currency, month, Long balance and statement number;
 * accessors do no checks, and every field stays null until its setter runs.
 */
public class MybankEnterpriseAccountBalstmtqryResponseV1 extends IcbcResponse {
    private List<MybankEnterpriseAccountBalstmtqryResponseRdV1> rd;

    public List<MybankEnterpriseAccountBalstmtqryResponseRdV1> getRd() {
        return rd;
    }

    public void setRd(List<MybankEnterpriseAccountBalstmtqryResponseRdV1> rd) {
        this.rd = rd;
    }

    public static class MybankEnterpriseAccountBalstmtqryResponseRdV1 {
        private String accountNo;
        private String currency;
        private String month;
        private Long balance;
        private String statementNo;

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

        public Long getBalance() {
            return balance;
        }

        public void setBalance(Long balance) {
            this.balance = balance;
        }

        public String getStatementNo() {
            return statementNo;
        }

        public void setStatementNo(String statementNo) {
            this.statementNo = statementNo;
        }
    }
}
