package kd.ebg.egf.common.constant;

/**
 * How a configuration item is entered on the configuration page.
 */
public enum ConfigInputType {
    TEXT("text"),
    CLICK_TEXT("clickText"),
    INTEGER("integer"),
    PASSWORD("password"),
    UPLOAD("upload"),
    SELECT("select");

    private final String inputType;

    ConfigInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getInputType() {
        return inputType;
    }
}
