/*
 * Holds the fixed codes used when talking to the bank: the success return code, the transaction
 * codes for balance, detail, transfer, internal allocation and group allocation requests and their
 * queries, and a map from allocation-direction labels to the codes sent for them.
 */
package kd.ebg.aqap.banks.scnx.dc.services.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class ScnxConstants {
    /**
     * 成功状态
     */
    public static final String RETURN_CODE_SUCCESS = "000000";
    /**
     * 当前余额
     */
    public static final String TRANS_CODE_TODAY_BALANCE = "TC001";
    /**
     * 历史明细
     */
    public static final String TRANS_CODE_DETAIL = "TC005";
    /**
     * 同行转账
     */
    public static final String TRANS_CODE_SAME_PAY = "TC002";
    /**
     * 跨行转账
     */
    public static final String TRANS_CODE_INTER_PAY = "TC003";
    /**
     * 转账查询
     */
    public static final String TRANS_CODE_QUERY_PAY = "TC004";
    /**
     * 内部划拨
     */
    public static final String TRANS_CODE_ALLOCATION_PAY = "TC011";
    /**
     * 内部划拨查询
     */
    public static final String TRANS_CODE_QUERY_ALLOCATION_PAY = "TC012";
    /**
     * 集团差额内部划拨
     */
    public static final String TRANS_CODE_GROUP_PAY = "TC013";
    /**
     * 集团差额内部划拨查询
     */
    public static final String TRANS_CODE_GROUP_QUERY_PAY = "TC014";
    /**
     * 内部划拨方式
     */
    public static final Map<String,String> ALLOCATION_CODE_MAP = new HashMap<>(16);

    static {
        // Keys are resource strings resolved once, when the class loads, so a lookup only matches
        // text in that same loaded language.
        ALLOCATION_CODE_MAP.put(ResManager.loadKDString("资金上划","ScnxConstants_0","ebg-aqap-banks-scnx-dc", new Object[0]),"01");
        // Downward allocation maps to "02"; any label not among the two keys gets null from the
        // map.
        ALLOCATION_CODE_MAP.put(ResManager.loadKDString("资金下拨","ScnxConstants_1","ebg-aqap-banks-scnx-dc", new Object[0]),"02");
    }
}
