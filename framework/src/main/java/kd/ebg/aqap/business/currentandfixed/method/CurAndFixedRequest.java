package kd.ebg.aqap.business.currentandfixed.method;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * Current/fixed (or notice) deposit transfers from a business system, or the transfers whose
 * state it asks, under its batch serial number. Each transfer's subBizType names its kind (CTF,
 * FTC, CTA, ATC, WNB); the header's subBizType stands for a transfer that names none.
 */
public class CurAndFixedRequest extends BankRequest {

    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        private String batchSeqId;
        private List<CurAndFixedInfo> cafInfos = new ArrayList<>(0);

        public String getBatchSeqId() {
            return batchSeqId;
        }

        public void setBatchSeqId(String batchSeqId) {
            this.batchSeqId = batchSeqId;
        }

        public List<CurAndFixedInfo> getCafInfos() {
            return cafInfos;
        }

        public void setCafInfos(List<CurAndFixedInfo> cafInfos) {
            this.cafInfos = cafInfos;
        }
    }
}
