// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the response MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

/**
 * Plain holder: zipFlag and zip are kept as Strings and nothing here reads or unpacks zip; rd
 * lists rows of five String fields, and every field is null until its setter runs.
 */
public class MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1 extends IcbcResponse {
    private String zipFlag;
    private String zip;
    private List<MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseRdV1> rd;

    public String getZipFlag() {
        return zipFlag;
    }

    public void setZipFlag(String zipFlag) {
        this.zipFlag = zipFlag;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public List<MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseRdV1> getRd() {
        return rd;
    }

    public void setRd(List<MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseRdV1> rd) {
        this.rd = rd;
    }

    public static class MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseRdV1 {
        private String erpSerialNo;
        private String qryOrderNo;
        private String result;
        private String instrRetCode;
        private String instrRetMsg;

        public String getErpSerialNo() {
            return erpSerialNo;
        }

        public void setErpSerialNo(String erpSerialNo) {
            this.erpSerialNo = erpSerialNo;
        }

        public String getQryOrderNo() {
            return qryOrderNo;
        }

        public void setQryOrderNo(String qryOrderNo) {
            this.qryOrderNo = qryOrderNo;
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
