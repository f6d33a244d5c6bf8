/*
 * The answer returned to the client. FinancingMethods.call fills its body with the request's batch
 * serial number and the final instructions, either those from the bank's answer or those carrying
 * the FAIL or UNKNOWN state of a failed call.
 */
package kd.ebg.aqap.business.financing.method;

import java.util.ArrayList;
import java.util.List;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The instructions with their states.
 */
public class FinancingResponse extends EBBankResponse {

    /**
     * Created up front so call can fill getBody() without a null check.
     */
    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        private String batchSeqId;
        /**
         * Empty until set; call always replaces it with the final instructions.
         */
        private List<FinancingInfo> infos = new ArrayList<>(0);

        public String getBatchSeqId() {
            return batchSeqId;
        }

        public void setBatchSeqId(String batchSeqId) {
            this.batchSeqId = batchSeqId;
        }

        public List<FinancingInfo> getInfos() {
            return infos;
        }

        public void setInfos(List<FinancingInfo> infos) {
            this.infos = infos;
        }
    }
}
