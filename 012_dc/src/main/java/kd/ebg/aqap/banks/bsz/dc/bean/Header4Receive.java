/*
 * fastjson maps the answer's header object onto this bean. Each getter and setter pins its
 * upper-case key with @JSONField, so reading and writing use the same spelling. OPCB000003 reads
 * RET_CODE and RET_MSG from it and compares the code with BSZConstants.HSUCCESS.
 */
package kd.ebg.aqap.banks.bsz.dc.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Header fields of an answer: the request's serial and trade code, the answer code (000000 on
 * success) and message.
 */
public class Header4Receive {

    /**
     * A key the bank leaves out keeps its field null. OPCB000003 wraps both fields in
     * Utils.nullAsBlank before checking them.
     */
    private String CONSUMER_SEQ_NO;
    private String SERVICE_CODE;
    private String RET_CODE;
    private String RET_MSG;

    @JSONField(name = "CONSUMER_SEQ_NO")
    public String getCONSUMER_SEQ_NO() {
        return CONSUMER_SEQ_NO;
    }

    @JSONField(name = "CONSUMER_SEQ_NO")
    public void setCONSUMER_SEQ_NO(String CONSUMER_SEQ_NO) {
        this.CONSUMER_SEQ_NO = CONSUMER_SEQ_NO;
    }

    @JSONField(name = "SERVICE_CODE")
    public String getSERVICE_CODE() {
        return SERVICE_CODE;
    }

    @JSONField(name = "SERVICE_CODE")
    public void setSERVICE_CODE(String SERVICE_CODE) {
        this.SERVICE_CODE = SERVICE_CODE;
    }

    @JSONField(name = "RET_CODE")
    public String getRET_CODE() {
        return RET_CODE;
    }

    @JSONField(name = "RET_CODE")
    public void setRET_CODE(String RET_CODE) {
        this.RET_CODE = RET_CODE;
    }

    @JSONField(name = "RET_MSG")
    public String getRET_MSG() {
        return RET_MSG;
    }

    @JSONField(name = "RET_MSG")
    public void setRET_MSG(String RET_MSG) {
        this.RET_MSG = RET_MSG;
    }
}
