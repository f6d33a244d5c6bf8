package kd.ebg.aqap.business.currentandfixed.util;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;

/**
 * Sets what a bank's answer says about current/fixed transfers.
 */
public class CAFUtil {

    private CAFUtil() {
    }

    /**
     * The transfer's state, the gateway's message about it, and the bank's own status and message.
     */
    public static void setState(CurAndFixedInfo info, CurAndFixedState state, String statusMsg, String bankStatus,
                                String bankMsg) {
        info.setStatus(state.getId());
        info.setStatusName(state.getName());
        info.setStatusMsg(statusMsg);
        info.setBankStatus(bankStatus);
        info.setBankMsg(bankMsg);
    }

    public static void setState(List<CurAndFixedInfo> infos, CurAndFixedState state, String statusMsg, String bankStatus,
                                String bankMsg) {
        for (CurAndFixedInfo info : infos) {
            setState(info, state, statusMsg, bankStatus, bankMsg);
        }
    }
}
