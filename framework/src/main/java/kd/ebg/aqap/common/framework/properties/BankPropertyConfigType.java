/*
 * Names the groups that property items are shown in. Each constant carries a lower-case text name,
 * and PropertyConfigItem stores that text as its type.
 */
package kd.ebg.aqap.common.framework.properties;

/**
 * The groups a bank's property items are shown in.
 */
public enum BankPropertyConfigType {
    COMMON_PARAM("common_param"),
    BAL_DETAIL_PARAM("bal_detail_param"),
    PAY_BIZ_PARAM("pay_biz_param"),
    PAY_FOR_SALARY_PARAM("pay_for_salary_param"),
    ALLOCATION_PAY_PARAM("allocation_pay_param"),
    RECEIPT_PARAM("receipt_param"),
    NOTE_PARAM("note_param"),
    UPLOAD_PARAM("upload_param");

    private final String name;

    BankPropertyConfigType(String name) {
        this.name = name;
    }

    /**
     * Items store and compare this text form, not the constant's name.
     */
    public String getName() {
        return name;
    }
}
