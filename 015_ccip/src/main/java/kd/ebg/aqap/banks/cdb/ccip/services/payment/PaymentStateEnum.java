/*
 * Lookup table from a bank result code, scoped by transaction code, to a platform PaymentState
 * plus two localised texts. Each listed constant pairs a transaction code (type) and a result code
 * (pid) with a state. getEnumByTypeAndPid scans the constants in declaration order and returns the
 * first whose type and pid both match, ignoring case. The two treasury transaction codes add
 * result code 4, which maps to SUBMITED, and code 5, which maps to FAIL. UNKNOWN is left out of
 * the scan by its negative id, so it is reached only as the fallback.
 */
package kd.ebg.aqap.banks.cdb.ccip.services.payment;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Maps a bank result code, keyed by transaction code plus code, to a platform PaymentState.
 * P1CMSET35 reads CshMgt_Txn_Rslt_Cd (1 success, 2 failure, 3 in process, as PayParseUtil reads
 * it); P1G015011 and P1G015005 read the treasury account's Bsn_St_CD. A code not listed gives
 * UNKNOWN.
 */
public enum PaymentStateEnum {
    P1CMSET35_SUCCESS(1, PaymentState.SUCCESS, new MultiLangEnumBridge("交易成功", "PaymentStateEnum_0", "ebg-aqap-banks-cdb-ccip"),
            "P1CMSET35", "1", new MultiLangEnumBridge("交易成功", "PaymentStateEnum_0", "ebg-aqap-banks-cdb-ccip")),
    P1CMSET35_FAIL(2, PaymentState.FAIL, new MultiLangEnumBridge("交易失败", "PaymentStateEnum_1", "ebg-aqap-banks-cdb-ccip"),
            "P1CMSET35", "2", new MultiLangEnumBridge("交易失败", "PaymentStateEnum_1", "ebg-aqap-banks-cdb-ccip")),
    /**
     * enName and bankMsg use different keys here (_2 and _3), so the platform text and the bank
     * text for code 3 can differ.
     */
    P1CMSET35_SUBMITED(3, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cdb-ccip"),
            "P1CMSET35", "3", new MultiLangEnumBridge("交易处理中", "PaymentStateEnum_3", "ebg-aqap-banks-cdb-ccip")),

    P1G015011_SUCCESS(4, PaymentState.SUCCESS, new MultiLangEnumBridge("交易成功", "PaymentStateEnum_0", "ebg-aqap-banks-cdb-ccip"),
            "P1G015011", "1", new MultiLangEnumBridge("交易成功", "PaymentStateEnum_0", "ebg-aqap-banks-cdb-ccip")),
    P1G015011_FAIL(5, PaymentState.FAIL, new MultiLangEnumBridge("交易失败", "PaymentStateEnum_1", "ebg-aqap-banks-cdb-ccip"),
            "P1G015011", "2", new MultiLangEnumBridge("交易失败", "PaymentStateEnum_1", "ebg-aqap-banks-cdb-ccip")),
    P1G015011_SUBMITED(6, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cdb-ccip"),
            "P1G015011", "3", new MultiLangEnumBridge("交易处理中", "PaymentStateEnum_3", "ebg-aqap-banks-cdb-ccip")),
    /**
     * Awaiting approval is reported as SUBMITED, the same platform state and enName as in-process;
     * only bankMsg tells the two apart.
     */
    P1G015011_APPROVING(7, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cdb-ccip"),
            "P1G015011", "4", new MultiLangEnumBridge("待审批", "PaymentStateEnum_4", "ebg-aqap-banks-cdb-ccip")),
    /**
     * Cancelled is reported as FAIL; bankMsg keeps the cancelled wording, so the reason is still
     * visible.
     */
    P1G015011_CANCELED(8, PaymentState.FAIL, new MultiLangEnumBridge("交易失败", "PaymentStateEnum_1", "ebg-aqap-banks-cdb-ccip"),
            "P1G015011", "5", new MultiLangEnumBridge("已撤销", "PaymentStateEnum_5", "ebg-aqap-banks-cdb-ccip")),

    /**
     * Same five codes and states as P1G015011, so for a given pid either treasury transaction code
     * yields the same PaymentState.
     */
    P1G015005_SUCCESS(9, PaymentState.SUCCESS, new MultiLangEnumBridge("交易成功", "PaymentStateEnum_0", "ebg-aqap-banks-cdb-ccip"),
            "P1G015005", "1", new MultiLangEnumBridge("交易成功", "PaymentStateEnum_0", "ebg-aqap-banks-cdb-ccip")),
    P1G015005_FAIL(10, PaymentState.FAIL, new MultiLangEnumBridge("交易失败", "PaymentStateEnum_1", "ebg-aqap-banks-cdb-ccip"),
            "P1G015005", "2", new MultiLangEnumBridge("交易失败", "PaymentStateEnum_1", "ebg-aqap-banks-cdb-ccip")),
    P1G015005_SUBMITED(11, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cdb-ccip"),
            "P1G015005", "3", new MultiLangEnumBridge("交易处理中", "PaymentStateEnum_3", "ebg-aqap-banks-cdb-ccip")),
    P1G015005_APPROVING(12, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cdb-ccip"),
            "P1G015005", "4", new MultiLangEnumBridge("待审批", "PaymentStateEnum_4", "ebg-aqap-banks-cdb-ccip")),
    P1G015005_CANCELED(13, PaymentState.FAIL, new MultiLangEnumBridge("交易失败", "PaymentStateEnum_1", "ebg-aqap-banks-cdb-ccip"),
            "P1G015005", "5", new MultiLangEnumBridge("已撤销", "PaymentStateEnum_5", "ebg-aqap-banks-cdb-ccip")),

    /**
     * Returned by every lookup that finds nothing.
     */
    UNKNOWN(-1, PaymentState.UNKNOWN, new MultiLangEnumBridge("交易结果未知", "PaymentStateEnum_99", "ebg-aqap-banks-cdb-ccip"),
            "", "", new MultiLangEnumBridge("交易结果未知", "PaymentStateEnum_99", "ebg-aqap-banks-cdb-ccip"));

    /**
     * Positive for every listed code and -1 for UNKNOWN; the lookup tests id > 0 so that UNKNOWN
     * is never returned as a match.
     */
    private final int id;
    private final PaymentState state;
    /**
     * Platform-side text, resolved through loadKDString on each getEnName call rather than cached
     * in the constant.
     */
    private final MultiLangEnumBridge enName;
    /**
     * type is the transaction code whose reply carried the result; pid is the bank's result code
     * within it, kept as a string.
     */
    private final String type;
    private final String pid;
    private final MultiLangEnumBridge bankMsg;

    PaymentStateEnum(int id, PaymentState state, MultiLangEnumBridge enName, String type, String pid, MultiLangEnumBridge bankMsg) {
        this.id = id;
        this.state = state;
        this.enName = enName;
        this.type = type;
        this.pid = pid;
        this.bankMsg = bankMsg;
    }

    public int getId() {
        return id;
    }

    public PaymentState getState() {
        return state;
    }

    public String getEnName() {
        return enName.loadKDString();
    }

    public String getBankMsg() {
        return bankMsg.loadKDString();
    }

    public String getType() {
        return type;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Looks up the state of a result code under a transaction code; null or unlisted gives UNKNOWN.
     */
    public static PaymentStateEnum getEnumByTypeAndPid(String type, String pid) {
        for (PaymentStateEnum state : PaymentStateEnum.values()) {
            // The constant's own field is the receiver, so a null type or pid just compares false
            // and falls through to UNKNOWN; e.g. ("P1G015005", "9") matches no constant and
            // returns UNKNOWN.
            if (state.id > 0 && state.type.equalsIgnoreCase(type) && state.pid.equalsIgnoreCase(pid)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
