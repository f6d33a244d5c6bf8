/*
 * What a current/fixed transfer or state query returns: the batch serial number and the transfers
 * with the states the bank's answer gave them.
 */
package kd.ebg.aqap.business.currentandfixed.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The transfers with the states and values the bank's answer gave them.
 */
public class EBBankCurAndFixedResponse extends EBBankResponse {

    private String batchSeqId;
    /**
     * Empty by default, so a parse that adds nothing yields an empty list rather than null.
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
