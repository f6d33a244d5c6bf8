// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the response InvestmentEnterpriseFinancialQpshuadvqryResponseV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class InvestmentEnterpriseFinancialQpshuadvqryResponseV1 extends IcbcResponse {
    private List<InvestmentEnterpriseFinancialQpshuadvqryResponseRdV1> rd;

    public List<InvestmentEnterpriseFinancialQpshuadvqryResponseRdV1> getRd() {
        return rd;
    }

    public void setRd(List<InvestmentEnterpriseFinancialQpshuadvqryResponseRdV1> rd) {
        this.rd = rd;
    }

    public static class InvestmentEnterpriseFinancialQpshuadvqryResponseRdV1 {
        private String iSequenceNo;
        private String result;
        private String iReturnMsg;

        public String getiSequenceNo() {
            return iSequenceNo;
        }

        public void setiSequenceNo(String iSequenceNo) {
            this.iSequenceNo = iSequenceNo;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getiReturnMsg() {
            return iReturnMsg;
        }

        public void setiReturnMsg(String iReturnMsg) {
            this.iReturnMsg = iReturnMsg;
        }
    }
}
