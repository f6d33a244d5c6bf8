/*
 * Maps seven result flags (RTNFLG) to localized descriptions. CMB_DC_QueryPayParser uses them as
 * the bank message on success, and on failure when ERRTXT is empty.
 */
package kd.ebg.aqap.banks.cmb.dc.constants;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * CMB business result flags (RTNFLG) of a finished request and their descriptions.
 */
public class CMBReturnFlgState {

    /**
     * Filled once when the class initializes. A flag that is not listed returns null.
     */
    public static final Map<String, String> flagMaps = new HashMap<>(16);

    static {
        flagMaps.put("S", ResManager.loadKDString("成功", "CMBReturnFlgState_0", "ebg-aqap-banks-cmb-dc"));
        flagMaps.put("F", ResManager.loadKDString("失败", "CMBReturnFlgState_1", "ebg-aqap-banks-cmb-dc"));
        // The parser counts "B" as a failure, together with F, R, D and C.
        flagMaps.put("B", ResManager.loadKDString("退票", "CMBReturnFlgState_2", "ebg-aqap-banks-cmb-dc"));
        flagMaps.put("R", ResManager.loadKDString("否决", "CMBReturnFlgState_3", "ebg-aqap-banks-cmb-dc"));
        flagMaps.put("D", ResManager.loadKDString("过期", "CMBReturnFlgState_4", "ebg-aqap-banks-cmb-dc"));
        flagMaps.put("C", ResManager.loadKDString("撤消", "CMBReturnFlgState_5", "ebg-aqap-banks-cmb-dc"));
        // "U" is neither a success nor a failure flag in the parser, so a finished request with
        // "U" ends UNKNOWN.
        flagMaps.put("U", ResManager.loadKDString("银行挂账", "CMBReturnFlgState_6", "ebg-aqap-banks-cmb-dc"));
    }
}
