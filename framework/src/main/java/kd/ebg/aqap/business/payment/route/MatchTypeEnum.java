package kd.ebg.aqap.business.payment.route;

/**
 * How a router compared a setting with a payment's value, as its route trace shows it.
 */
public enum MatchTypeEnum {
    EQUALS("equals"),
    EXIST("exist"),
    CONTAINS("contains");

    private final String desc;

    MatchTypeEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
