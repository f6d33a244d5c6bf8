/*
 * The header of a request. Only the getters carry @JSONField, so the key names take effect when
 * the bean is written to JSON. The setters are plain and are used for building the header in code.
 */
package kd.ebg.aqap.banks.bsz.dc.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Header fields of a request: global serial, channel, trade date and time stamp, trade code.
 */
public class Header4Send {

    /**
     * Every field stays null until it is set. By default fastjson leaves null values out when it
     * writes JSON, so an unset field is absent from the output rather than written as null.
     */
    private String CONSUMER_SEQ_NO;
    private String HOST_NO;
    private String TRAN_DATE;
    private String TRAN_TIMESTAMP;
    private String SERVICE_CODE;

    @JSONField(name = "CONSUMER_SEQ_NO")
    public String getCONSUMER_SEQ_NO() {
        return CONSUMER_SEQ_NO;
    }

    public void setCONSUMER_SEQ_NO(String CONSUMER_SEQ_NO) {
        this.CONSUMER_SEQ_NO = CONSUMER_SEQ_NO;
    }

    @JSONField(name = "HOST_NO")
    public String getHOST_NO() {
        return HOST_NO;
    }

    public void setHOST_NO(String HOST_NO) {
        this.HOST_NO = HOST_NO;
    }

    @JSONField(name = "TRAN_DATE")
    public String getTRAN_DATE() {
        return TRAN_DATE;
    }

    public void setTRAN_DATE(String TRAN_DATE) {
        this.TRAN_DATE = TRAN_DATE;
    }

    @JSONField(name = "TRAN_TIMESTAMP")
    public String getTRAN_TIMESTAMP() {
        return TRAN_TIMESTAMP;
    }

    public void setTRAN_TIMESTAMP(String TRAN_TIMESTAMP) {
        this.TRAN_TIMESTAMP = TRAN_TIMESTAMP;
    }

    @JSONField(name = "SERVICE_CODE")
    public String getSERVICE_CODE() {
        return SERVICE_CODE;
    }

    public void setSERVICE_CODE(String SERVICE_CODE) {
        this.SERVICE_CODE = SERVICE_CODE;
    }
}
