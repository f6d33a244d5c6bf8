/*
 * Enumerates the front's businesses, each with a multilingual name that getBizName resolves on
 * every call.
 */
package kd.ebg.aqap.banks.nbcb.dc.service;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * The businesses of the NBCB_DC front: each carries its readable name, which the services use as their
 * description and which NBCBEBankDataHelper writes into the message head.
 */
public enum EBBizType {
    /**
     * LoginAndOut uses LOGIN and LOGOUT for its own requests, and DetailImpl uses DETAIL as its
     * description and as the head's bizName.
     */
    LOGIN(new MultiLangEnumBridge("登录", "EBBizType_0", "ebg-aqap-banks-nbcb-dc")),
    LOGOUT(new MultiLangEnumBridge("签退", "EBBizType_1", "ebg-aqap-banks-nbcb-dc")),
    CUR_BALANCE(new MultiLangEnumBridge("实时余额查询", "EBBizType_2", "ebg-aqap-banks-nbcb-dc")),
    HIS_BALANCE(new MultiLangEnumBridge("历史余额查询", "EBBizType_3", "ebg-aqap-banks-nbcb-dc")),
    DETAIL(new MultiLangEnumBridge("交易明细查询", "EBBizType_4", "ebg-aqap-banks-nbcb-dc")),
    COMPANY_PAY(new MultiLangEnumBridge("对公付款", "EBBizType_5", "ebg-aqap-banks-nbcb-dc")),
    COMPANY_QUERY_PAY(new MultiLangEnumBridge("对公付款结果查询", "EBBizType_6", "ebg-aqap-banks-nbcb-dc")),
    INDIVIDUAL_PAY(new MultiLangEnumBridge("对私付款", "EBBizType_7", "ebg-aqap-banks-nbcb-dc")),
    INDIVIDUAL_QUERY_PAY(new MultiLangEnumBridge("对私付款结果查询", "EBBizType_8", "ebg-aqap-banks-nbcb-dc")),
    SALARY_PAY(new MultiLangEnumBridge("代发工资", "EBBizType_9", "ebg-aqap-banks-nbcb-dc")),
    SALARY_QUERY_PAY(new MultiLangEnumBridge("代发工资结果查询", "EBBizType_10", "ebg-aqap-banks-nbcb-dc"));

    /**
     * The bridge is kept unresolved and loaded in getBizName each time, so the name follows the
     * language in effect when it is asked for, not when the enum was loaded.
     */
    private final MultiLangEnumBridge bizName;

    EBBizType(MultiLangEnumBridge bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName.loadKDString();
    }
}
