/*
 * Maps a bank status code to a constant that carries a localized label and a separate return-type
 * code. getEnumDesc parses the incoming string as an integer and picks the constant with that
 * status. It falls back to NONE when no constant matches or the text is not a number.
 */
package kd.ebg.aqap.banks.cmbc.opa.utils;

import java.util.Arrays;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum ApplyStatus {
    /**
     * The returnType strings do not follow the status numbers: for example, SUCCESS has status 1
     * but return type "0".
     */
    CANCEL(0, new MultiLangEnumBridge("已解约", "ApplyStatus_0", "ebg-aqap-banks-cmbc-opa"), "5"),
    SUCCESS(1, new MultiLangEnumBridge("成功", "ApplyStatus_1", "ebg-aqap-banks-cmbc-opa"), "0"),
    PROCESSING(2, new MultiLangEnumBridge("待授权", "ApplyStatus_2", "ebg-aqap-banks-cmbc-opa"), "1"),
    AUDITING(4, new MultiLangEnumBridge("待审批", "ApplyStatus_3", "ebg-aqap-banks-cmbc-opa"), "4"),
    FAIL(100, new MultiLangEnumBridge("查询失败", "ApplyStatus_4", "ebg-aqap-banks-cmbc-opa"), "3"),
    NONE(-99, new MultiLangEnumBridge("状态未知", "ApplyStatus_5", "ebg-aqap-banks-cmbc-opa"), ""),
    ;


    private int status;
    private MultiLangEnumBridge desc;
    private String returnType;

    ApplyStatus(int status, MultiLangEnumBridge desc, String returnType) {
        this.status = status;
        this.desc = desc;
        this.returnType = returnType;
    }

    /**
     * Parses the text and returns the first constant whose status equals the number. For example,
     * "4" gives AUDITING and "3" gives NONE, because no constant has status 3. Null or non-numeric
     * text such as "abc" makes parseInt throw NumberFormatException, which is caught and also
     * yields NONE.
     */
    public static ApplyStatus getEnumDesc(String statusVal) {
        final int status;
        try {
            status = Integer.parseInt(statusVal);
            return Arrays.asList(ApplyStatus.values()).stream().filter(i -> i.getStatus() == status).findFirst().orElse(NONE);
        } catch (NumberFormatException e) {
            return NONE;
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * The label is resolved through loadKDString on each call rather than cached here.
     */
    public String getDesc() {
        return desc.loadKDString();
    }

    public String getReturnType() {
        return returnType;
    }
}
