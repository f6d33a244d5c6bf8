// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the response MybankEnterprisePayQpayentResponseV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterprisePayQpayentResponseV1 extends IcbcResponse {
    private List<MybankEnterprisePayQpayentResponseRdV1> rd;

    public List<MybankEnterprisePayQpayentResponseRdV1> getRd() {
        return rd;
    }

    public void setRd(List<MybankEnterprisePayQpayentResponseRdV1> rd) {
        this.rd = rd;
    }

    public static class MybankEnterprisePayQpayentResponseRdV1 {
        private String uniBusiId;
        private String result;
        private String instrRetCode;
        private String instrRetMsg;

        public String getUniBusiId() {
            return uniBusiId;
        }

        public void setUniBusiId(String uniBusiId) {
            this.uniBusiId = uniBusiId;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getInstrRetCode() {
            return instrRetCode;
        }

        public void setInstrRetCode(String instrRetCode) {
            this.instrRetCode = instrRetCode;
        }

        public String getInstrRetMsg() {
            return instrRetMsg;
        }

        public void setInstrRetMsg(String instrRetMsg) {
            this.instrRetMsg = instrRetMsg;
        }
    }
}
