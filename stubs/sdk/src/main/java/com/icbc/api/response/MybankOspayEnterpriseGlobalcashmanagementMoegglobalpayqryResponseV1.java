// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the response MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseV1 extends IcbcResponse {
    private List<MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseRdV1> rd;

    public List<MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseRdV1> getRd() {
        return rd;
    }

    public void setRd(List<MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseRdV1> rd) {
        this.rd = rd;
    }

    public static class MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseRdV1 {
        private String erpSeqno;
        private String result;

        public String getErpSeqno() {
            return erpSeqno;
        }

        public void setErpSeqno(String erpSeqno) {
            this.erpSeqno = erpSeqno;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
