package kd.ebg.aqap.common.framework.properties;

/**
 * The ways a bank can carry a linked payment (a payment from a sub-account paid through the main
 * account): natively, or as an allocation to the main account followed by a payment.
 */
public enum LinkPayConfig {
    NATIVE_LINK_PAY("native_link_pay"),
    ALLOCATION_AND_PAY("allocation_and_pay");

    private final String name;

    LinkPayConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
