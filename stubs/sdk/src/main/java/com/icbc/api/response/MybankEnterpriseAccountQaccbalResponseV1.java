// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the response MybankEnterpriseAccountQaccbalResponseV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

/**
 * rd lists rows of currency, BigDecimal balances, return code and message; iRetCode is a primitive
 * int, so an unset row reports 0 where other fields give null.
 */
public class MybankEnterpriseAccountQaccbalResponseV1 extends IcbcResponse {
    private List<MybankEnterpriseAccountQaccbalResponseV1Rd> rd;

    public List<MybankEnterpriseAccountQaccbalResponseV1Rd> getRd() {
        return rd;
    }

    public void setRd(List<MybankEnterpriseAccountQaccbalResponseV1Rd> rd) {
        this.rd = rd;
    }

    public static class MybankEnterpriseAccountQaccbalResponseV1Rd {
        private String currency;
        private java.math.BigDecimal balance;
        private java.math.BigDecimal usableBalance;
        private int iRetCode;
        private String iRetMsg;

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public java.math.BigDecimal getBalance() {
            return balance;
        }

        public void setBalance(java.math.BigDecimal balance) {
            this.balance = balance;
        }

        public java.math.BigDecimal getUsableBalance() {
            return usableBalance;
        }

        public void setUsableBalance(java.math.BigDecimal usableBalance) {
            this.usableBalance = usableBalance;
        }

        public int getiRetCode() {
            return iRetCode;
        }

        public void setiRetCode(int iRetCode) {
            this.iRetCode = iRetCode;
        }

        public String getiRetMsg() {
            return iRetMsg;
        }

        public void setiRetMsg(String iRetMsg) {
            this.iRetMsg = iRetMsg;
        }
    }
}
