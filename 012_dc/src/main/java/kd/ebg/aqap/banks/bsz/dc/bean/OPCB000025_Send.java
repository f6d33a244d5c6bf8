package kd.ebg.aqap.banks.bsz.dc.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Request body of trade OPCB000025 (payment result): the trade code and the payment's order flow
 * number and original consumer serial.
 */
public class OPCB000025_Send {

    private String TRAN_CODE;
    private String FLOW_NO;
    private String ORG_LOW_NO;

    @JSONField(name = "TRAN_CODE")
    public String getTRAN_CODE() {
        return TRAN_CODE;
    }

    public void setTRAN_CODE(String TRAN_CODE) {
        this.TRAN_CODE = TRAN_CODE;
    }

    @JSONField(name = "FLOW_NO")
    public String getFLOW_NO() {
        return FLOW_NO;
    }

    public void setFLOW_NO(String FLOW_NO) {
        this.FLOW_NO = FLOW_NO;
    }

    @JSONField(name = "ORG_LOW_NO")
    public String getORG_LOW_NO() {
        return ORG_LOW_NO;
    }

    public void setORG_LOW_NO(String ORG_LOW_NO) {
        this.ORG_LOW_NO = ORG_LOW_NO;
    }
}
