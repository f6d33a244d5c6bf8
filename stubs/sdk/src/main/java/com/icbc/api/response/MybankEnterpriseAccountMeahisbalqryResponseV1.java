// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the response MybankEnterpriseAccountMeahisbalqryResponseV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseAccountMeahisbalqryResponseV1 extends IcbcResponse {
    private List<MybankEnterpriseAccountMeahisbalqryResponseRdV1> rd;

    public List<MybankEnterpriseAccountMeahisbalqryResponseRdV1> getRd() {
        return rd;
    }

    public void setRd(List<MybankEnterpriseAccountMeahisbalqryResponseRdV1> rd) {
        this.rd = rd;
    }

    public static class MybankEnterpriseAccountMeahisbalqryResponseRdV1 {
        private String date;
        private Long amount;
        private Long poolAmt;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public Long getAmount() {
            return amount;
        }

        public void setAmount(Long amount) {
            this.amount = amount;
        }

        public Long getPoolAmt() {
            return poolAmt;
        }

        public void setPoolAmt(Long poolAmt) {
            this.poolAmt = poolAmt;
        }
    }
}
