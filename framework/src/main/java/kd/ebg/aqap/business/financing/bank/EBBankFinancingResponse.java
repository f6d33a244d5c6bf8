/*
 * Holds the bank's answer to a financing call; FinancingMethods uses its infos in place of the
 * request's only when that list is non-empty.
 */
package kd.ebg.aqap.business.financing.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The financing instructions with the states the bank gave them.
 */
public class EBBankFinancingResponse extends EBBankResponse {

    /**
     * Starts empty, so a default-built answer leaves the caller with the request's instructions.
     */
    private List<FinancingInfo> infos = new ArrayList<>(0);

    public EBBankFinancingResponse() {
    }

    /**
     * Keeps the given list reference itself; a null list also makes the caller fall back to the
     * request's instructions.
     */
    public EBBankFinancingResponse(List<FinancingInfo> infos) {
        this.infos = infos;
    }

    public List<FinancingInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<FinancingInfo> infos) {
        this.infos = infos;
    }
}
