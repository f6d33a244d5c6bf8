package kd.ebg.aqap.business.currentandfixed.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * Transfers between current and fixed (or notice) deposits sent to a bank, or whose state is
 * asked, under the business system's batch serial number.
 */
public class BankCurAndFixedRequest extends BankRequest {

    private String batchSeqId;
    private List<CurAndFixedInfo> cafInfos = new ArrayList<>(1);

    public BankCurAndFixedRequest() {
    }

    public BankCurAndFixedRequest(String batchSeqId, List<CurAndFixedInfo> cafInfos) {
        this.batchSeqId = batchSeqId;
        this.cafInfos = cafInfos;
    }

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
