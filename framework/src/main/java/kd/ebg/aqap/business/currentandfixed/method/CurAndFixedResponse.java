/*
 * Carries the transfer results back to the business system; transfer and the query method fill its
 * body with the request's batch number and the detail list.
 */
package kd.ebg.aqap.business.currentandfixed.method;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The transfers with their states and the values the bank gave (request number, rate, dates ...).
 */
public class CurAndFixedResponse extends EBBankResponse {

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
         * Starts empty rather than null, so a response with no transfers still lists none.
         */
        private List<CurAndFixedInfo> details = new ArrayList<>(0);

        public String getBatchSeqId() {
            return batchSeqId;
        }

        public void setBatchSeqId(String batchSeqId) {
            this.batchSeqId = batchSeqId;
        }

        public List<CurAndFixedInfo> getDetails() {
            return details;
        }

        public void setDetails(List<CurAndFixedInfo> details) {
            this.details = details;
        }
    }
}
