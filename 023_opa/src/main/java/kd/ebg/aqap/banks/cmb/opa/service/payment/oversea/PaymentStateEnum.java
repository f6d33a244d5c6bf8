/*
 * Maps the bank's remittance-detail status codes to internal PaymentState values with localized
 * texts. Each constant pairs a business code and a bank status code with a numeric id, an internal
 * state, an internal label and a bank-side label. The static lookups scan values() in declaration
 * order and return UNKNOWN when nothing matches. Only FIN maps to SUCCESS; every other listed
 * status maps to SUBMITED.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.oversea;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum PaymentStateEnum {
    /**
     * FIN is the only bank status here that resolves to PaymentState.SUCCESS.
     */
    queryRemitDetail_SUCCESS(1, PaymentState.SUCCESS, new MultiLangEnumBridge("交易成功", "PaymentStateEnum_0", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "FIN", new MultiLangEnumBridge("汇款成功", "PaymentStateEnum_1", "ebg-aqap-banks-cmb-opa")),

    /**
     * From here through id 19, every constant shares the internal label key PaymentStateEnum_2, so
     * they differ only in id, bank status code and bank message.
     */
    queryRemitDetail_SUBMITED_1(2, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "OPR", new MultiLangEnumBridge("汇款经办", "PaymentStateEnum_3", "ebg-aqap-banks-cmb-opa")),
    /**
     * WFD and WFP share the same bank message key, PaymentStateEnum_4, so they display the same
     * text.
     */
    queryRemitDetail_SUBMITED_2(3, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "WFD", new MultiLangEnumBridge("业务资料退回修改", "PaymentStateEnum_4", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_3(4, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "WFP", new MultiLangEnumBridge("业务资料退回修改", "PaymentStateEnum_4", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_4(5, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "WPA", new MultiLangEnumBridge("通过待汇出", "PaymentStateEnum_5", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_5(6, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "WFR", new MultiLangEnumBridge("待补扫报关单", "PaymentStateEnum_6", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_6(7, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "WFB", new MultiLangEnumBridge("补扫报关单退回修改", "PaymentStateEnum_7", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_7(8, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "SPM", new MultiLangEnumBridge("线下提交资料", "PaymentStateEnum_8", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_8(9, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "BNK", new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_9", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_9(10, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "BKP", new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_9", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_10(11, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "AUT", new MultiLangEnumBridge("企业审批中", "PaymentStateEnum_10", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_11(12, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "AUP", new MultiLangEnumBridge("企业审批中", "PaymentStateEnum_10", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_12(13, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "NTE", new MultiLangEnumBridge("企业审批通过", "PaymentStateEnum_11", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_13(14, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "NTP", new MultiLangEnumBridge("企业审批通过", "PaymentStateEnum_11", "ebg-aqap-banks-cmb-opa")),
    /**
     * Cancelled (CCL), rejected (RJE), bank-returned (BKR), overdue (OOD) and bank-refunded (REX)
     * statuses are still mapped to SUBMITED, like the in-progress ones above.
     */
    queryRemitDetail_SUBMITED_14(15, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "CCL", new MultiLangEnumBridge("业务撤销", "PaymentStateEnum_12", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_15(16, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "RJE", new MultiLangEnumBridge("审批否决", "PaymentStateEnum_13", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_16(17, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "BKR", new MultiLangEnumBridge("银行退回", "PaymentStateEnum_14", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_17(18, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "OOD", new MultiLangEnumBridge("已逾期", "PaymentStateEnum_15", "ebg-aqap-banks-cmb-opa")),
    queryRemitDetail_SUBMITED_18(19, PaymentState.SUBMITED, new MultiLangEnumBridge("银行处理中", "PaymentStateEnum_2", "ebg-aqap-banks-cmb-opa"),
            "queryRemitDetail", "REX", new MultiLangEnumBridge("银行退汇", "PaymentStateEnum_16", "ebg-aqap-banks-cmb-opa")),

    /**
     * Fallback returned by every lookup on no match; id -1 and the empty business code and status
     * keep it out of the way of the real entries.
     */
    UNKNOWN(-1, PaymentState.UNKNOWN, new MultiLangEnumBridge("交易结果未知", "PaymentStateEnum_99", "ebg-aqap-banks-cmb-opa"),
            "", "", new MultiLangEnumBridge("交易结果未知", "PaymentStateEnum_99", "ebg-aqap-banks-cmb-opa"));
    private int id;
    private PaymentState state;
    /**
     * Despite the name, this holds the internal label, and its text is produced by loadKDString on
     * each call to getEnName.
     */
    private MultiLangEnumBridge enName;
    private String bizCode;
    private String busState;
    /**
     * Bank-side description of the status, resolved through loadKDString on each call to
     * getBankMsg.
     */
    private MultiLangEnumBridge bankMsg;

    PaymentStateEnum(int id, PaymentState state, MultiLangEnumBridge enName, String bizCode, String busState, MultiLangEnumBridge bankMsg) {
        this.id = id;
        this.state = state;
        this.enName = enName;
        this.bizCode = bizCode;
        this.busState = busState;
        this.bankMsg = bankMsg;
    }

    public int getId() {
        return id;
    }

    public String getBankMsg() {
        return bankMsg.loadKDString();
    }

    public PaymentState getState() {
        return state;
    }

    public String getEnName() {
        return enName.loadKDString();
    }

    public String getBizCode() {
        return bizCode;
    }

    public String getBusState() {
        return busState;
    }

    /**
     * Linear scan over ids 1 to 19 and -1; any other id returns UNKNOWN. Passing -1 returns
     * UNKNOWN by matching it directly.
     */
    public static PaymentStateEnum getEnumById(int id) {
        for (PaymentStateEnum state : PaymentStateEnum.values()) {
            if (state.getId() == id) {
                return state;
            }
        }
        return UNKNOWN;
    }

    /**
     * Compares against the text loadKDString returns for the current language, ignoring case. Ids
     * 2 through 19 share the same label, so a match on that label always returns
     * queryRemitDetail_SUBMITED_1, the first in declaration order. A null argument matches nothing
     * and returns UNKNOWN.
     */
    public static PaymentStateEnum getEnumByEnName(String enName) {
        for (PaymentStateEnum state : PaymentStateEnum.values()) {
            if (state.getEnName().equalsIgnoreCase(enName)) {
                return state;
            }
        }
        return UNKNOWN;
    }

    /**
     * Both codes are compared ignoring case. For example, ("queryRemitDetail", "fin") returns the
     * SUCCESS entry and ("queryRemitDetail", "XYZ") returns UNKNOWN. A null argument never
     * matches, so it also yields UNKNOWN, while ("", "") matches UNKNOWN itself.
     */
    public static PaymentStateEnum getEnumByBizCodeAndBusState(String bizCode, String busState) {
        for (PaymentStateEnum state : PaymentStateEnum.values()) {
            if (state.getBizCode().equalsIgnoreCase(bizCode) && state.getBusState().equalsIgnoreCase(busState)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
