/*
 * Maps eight request-state (REQSTS) codes to localized descriptions. CMB_DC_QueryPayParser uses a
 * description as the bank message while a payment is still in process.
 */
package kd.ebg.aqap.banks.cmb.dc.constants;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * CMB request states (REQSTS) and their descriptions, for the bank message of a payment that is
 * not finished yet.
 */
public class CMBRequestState {

    /**
     * Public and mutable, and filled once when the class initializes. A code that is not listed
     * returns null, and that null becomes the bank message.
     */
    public static final Map<String, String> reqstsMap = new HashMap<>(16);

    static {
        // The keys are upper case. The parser compares FIN without regard to case, but looks this
        // map up with the code exactly as received, so a lower-case code gets no description.
        reqstsMap.put("AUT", ResManager.loadKDString("等待审批", "CMBRequestState_0", "ebg-aqap-banks-cmb-dc"));
        reqstsMap.put("NTE", ResManager.loadKDString("终审完毕", "CMBRequestState_1", "ebg-aqap-banks-cmb-dc"));
        reqstsMap.put("WCF", ResManager.loadKDString("订单待确认", "CMBRequestState_2", "ebg-aqap-banks-cmb-dc"));
        reqstsMap.put("BNK", ResManager.loadKDString("银行处理中", "CMBRequestState_3", "ebg-aqap-banks-cmb-dc"));
        reqstsMap.put("FIN", ResManager.loadKDString("完成", "CMBRequestState_4", "ebg-aqap-banks-cmb-dc"));
        reqstsMap.put("ACK", ResManager.loadKDString("等待确认", "CMBRequestState_5", "ebg-aqap-banks-cmb-dc"));
        reqstsMap.put("APD", ResManager.loadKDString("待银行处理", "CMBRequestState_6", "ebg-aqap-banks-cmb-dc"));
        reqstsMap.put("OPR", ResManager.loadKDString("数据接收中", "CMBRequestState_7", "ebg-aqap-banks-cmb-dc"));
    }
}
