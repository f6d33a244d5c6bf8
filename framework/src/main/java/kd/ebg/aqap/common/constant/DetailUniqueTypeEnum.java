package kd.ebg.aqap.common.constant;

/**
 * How a field of a bank's detail unique rule is compared.
 */
public enum DetailUniqueTypeEnum {
    STRING("string"),
    BIGDECIMAL("bigdecimal"),
    TIMESTAMP("timestamp");

    private final String type;

    DetailUniqueTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
