package kd.ebg.aqap.business.financing.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Financing product instructions (redemptions) sent to a bank, or whose state is asked.
 */
public class BankFinancingRequest extends BankRequest {

    private String batchSeqId;
    private List<FinancingInfo> infos = new ArrayList<>(1);

    /**
     * The account asked about (the header's).
     */
    public BankAcnt getAcnt() {
        return getHeader() == null ? null : getHeader().getAcnt();
    }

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
