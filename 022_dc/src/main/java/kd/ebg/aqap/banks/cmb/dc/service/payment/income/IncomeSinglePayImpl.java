package kd.ebg.aqap.banks.cmb.dc.service.payment.income;

import kd.bos.dataentity.resource.ResManager;

/**
 * 单笔扣款 (AgentRequest): IncomePayImpl with one payment a message.
 * PretreatmentImpl routes payments here, so match is never used.
 */
public class IncomeSinglePayImpl extends IncomePayImpl {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔扣款", "IncomeSinglePayImpl_0", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }
}
