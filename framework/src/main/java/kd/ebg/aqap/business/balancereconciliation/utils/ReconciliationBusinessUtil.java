package kd.ebg.aqap.business.balancereconciliation.utils;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;

/**
 * Sets what a bank's answer says about a balance reconciliation.
 */
public class ReconciliationBusinessUtil {

    private ReconciliationBusinessUtil() {
    }

    /**
     * The reconciliation's state and the bank's own status and message.
     */
    public static void setBalanceReconciliationState(BalanceReconciliationDetail detail, BalanceReconciliationState state,
                                                     String bankStatus, String bankMsg) {
        detail.setStatus(state.getId());
        detail.setStatusName(state.getName());
        detail.setStatusMsg(bankMsg);
        detail.setBankStatus(bankStatus);
        detail.setBankMsg(bankMsg);
    }
}
