package kd.ebg.aqap.business.financing.util;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;

/**
 * Sets what a bank's answer says about financing instructions.
 */
public class FinancingUtil {

    private FinancingUtil() {
    }

    /**
     * The instruction's state, the gateway's message about it, and the bank's own status and message.
     */
    public static void setState(FinancingInfo info, FinancingState state, String statusMsg, String bankStatus, String bankMsg) {
        info.setStatus(state.getId());
        info.setStatusName(state.getName());
        info.setStatusMsg(statusMsg);
        info.setBankStatus(bankStatus);
        info.setBankMsg(bankMsg);
    }

    public static void setState(List<FinancingInfo> infos, FinancingState state, String statusMsg, String bankStatus,
                                String bankMsg) {
        for (FinancingInfo info : infos) {
            setState(info, state, statusMsg, bankStatus, bankMsg);
        }
    }
}
