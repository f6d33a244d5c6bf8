package kd.ebg.egf.common.model.bank;

/**
 * Shows a setting only while another setting (field) has the given value.
 */
public class ShowByFieldAndVal {
    public ShowByFieldAndVal(String field, String val) {
        this.field = field;
        this.val = val;
    }

    private String field;
    private String val;

    public String getField() {
        return field;
    }

    public String getVal() {
        return val;
    }

}
