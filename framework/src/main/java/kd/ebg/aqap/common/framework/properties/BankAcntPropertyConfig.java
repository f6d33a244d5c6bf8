package kd.ebg.aqap.common.framework.properties;

import java.util.Arrays;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * The properties every account has: its type (normal, fixed, cash pool ...), set per account.
 */
public class BankAcntPropertyConfig {

    private static final String RES = "ebg-aqap-framework";

    public static final PropertyConfigItem ACC_TYPE = PropertyConfigItem.builder()
            .key("bank_accType")
            .mlName(new MultiLangEnumBridge("账户类型", "BankAcntPropertyConfig_0", RES))
            .sourceValues(Arrays.asList("normal", "fixed", "cashpool", "vcp", "caizi", "virtual"))
            .defaultValues(Arrays.asList("normal"))
            .isAccNo(true)
            .build();

    private BankAcntPropertyConfig() {
    }

    /**
     * The account's type; "normal" when none is set.
     */
    public static String getAccType(String accNo) {
        return ACC_TYPE.getCurrentValueWithObjectID(accNo);
    }
}
