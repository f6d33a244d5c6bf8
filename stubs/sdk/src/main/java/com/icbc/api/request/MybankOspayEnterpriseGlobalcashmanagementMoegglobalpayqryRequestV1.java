// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the request MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryRequestV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.request;

import java.util.List;

import com.icbc.api.AbstractIcbcRequest;
import com.icbc.api.BizContent;
import com.icbc.api.response.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseV1;

public class MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryRequestV1 extends AbstractIcbcRequest<MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseV1> {

    @Override
    public Class<MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseV1> responseType() {
        return MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseV1.class;
    }

    public static class MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryRequestBizV1 implements BizContent {
        private String transCode;
        private String tranDate;
        private String tranTime;
        private String language;
        private String fSeqNo;
        private String qryfSeqno;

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

        public String getQryfSeqno() {
            return qryfSeqno;
        }

        public void setQryfSeqno(String qryfSeqno) {
            this.qryfSeqno = qryfSeqno;
        }
    }
}
