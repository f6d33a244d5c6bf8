package kd.ebg.aqap.common.model;

/**
 * Configured extra detail fields of a bank version and message: detailFields names the fields in record order, split is the separator of the record.
 */
public class DetailFieldConf {
    private String bankVersionId;
    private String code;
    private String detailFields;
    private String split;

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDetailFields() {
        return detailFields;
    }

    public void setDetailFields(String detailFields) {
        this.detailFields = detailFields;
    }

    public String getSplit() {
        return split;
    }

    public void setSplit(String split) {
        this.split = split;
    }

}
