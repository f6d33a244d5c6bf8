package kd.ebg.aqap.business.payment.method;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * A state query for payments submitted earlier: the batch serial number and, to ask about some of
 * its payments only, their detail serial numbers.
 */
public class QueryPayRequest extends BankRequest {

    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        private String batchSeqId;
        private List<String> detailSeqIds = new ArrayList<>(0);

        public String getBatchSeqId() {
            return batchSeqId;
        }

        public void setBatchSeqId(String batchSeqId) {
            this.batchSeqId = batchSeqId;
        }

        public List<String> getDetailSeqIds() {
            return detailSeqIds;
        }

        public void setDetailSeqIds(List<String> detailSeqIds) {
            this.detailSeqIds = detailSeqIds;
        }
    }
}
