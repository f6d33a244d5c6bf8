/*
 * Maps the numeric status codes from the sign-up result query to constants that each carry a
 * localized description. getEnumType finds the constant for a code, and getEnumDesc turns a code
 * straight into display text. Codes outside 0–3 have no constant.
 */
package kd.ebg.aqap.banks.pab.opa.services.apply;

import java.util.Arrays;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum ApplyStatus {
    SUCCESS(0, new MultiLangEnumBridge("授权成功", "ApplyStatus_0", "ebg-aqap-banks-pab-opa")),
    PROCESSING(1, new MultiLangEnumBridge("受理成功，待网银授权。", "ApplyStatus_1", "ebg-aqap-banks-pab-opa")),
    REJECT(2, new MultiLangEnumBridge("网银授权拒绝", "ApplyStatus_2", "ebg-aqap-banks-pab-opa")),
    FAIL(3, new MultiLangEnumBridge("受理失败，信息不一致。", "ApplyStatus_3", "ebg-aqap-banks-pab-opa"));

    private int status;
    private MultiLangEnumBridge desc;

    ApplyStatus(int status, MultiLangEnumBridge desc) {
        this.status = status;
        this.desc = desc;
    }

    /**
     * Does a linear scan over all constants and returns the first one whose code matches, or null
     * if none does; for example, code 1 gives PROCESSING and code 7 gives null.
     */
    public static ApplyStatus getEnumType(int status) {
        return Arrays.asList(ApplyStatus.values())
                .stream()
                .filter(downloadStatus -> downloadStatus.getStatus() == status)
                .findFirst()
                .orElse(null);
    }

    /**
     * An unknown code gives an empty string rather than null, so callers can set the description
     * without a null check; for example, 9 gives "".
     */
    public static String getEnumDesc(int status) {
        ApplyStatus applyStatus = getEnumType(status);
        return applyStatus == null ? "" : applyStatus.getDesc();
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        // Loads the localized text on every call, so the result follows the current request
        // language.
        return desc.loadKDString();
    }
}
