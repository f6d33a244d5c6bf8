package kd.ebg.aqap.common.framework.biz;

/**
 * The businesses a bank's functions are grouped by.
 */
public enum BizName {
    BALANCE,
    DETAIL,
    PAY,
    QUERYPAY,
    OVERSEAPAY
}
