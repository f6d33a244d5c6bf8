/*
 * fastjson bean for one element of RESULT_ARRAY. Both accessors of each field pin the upper-case
 * key with @JSONField. A key the bank omits leaves its field null, so a reader must allow for a
 * null state or message.
 */
package kd.ebg.aqap.banks.bsz.dc.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One payment of an OPCB000025 answer: its original and current order flow numbers, its state
 * (BSZConstants codes) and the bank's message.
 */
public class OPCB000025_ReceiveItem {

    /**
     * The answer carries two flow numbers side by side. In OPCB000006's list, OLD_ORDER_FLOWNO is
     * the one compared with a payment's serial.
     */
    private String OLD_ORDER_FLOWNO;
    private String ORDER_FLOWNO;
    /**
     * ORDER_STATE is kept as the bank's raw string code. It is not converted to any enum here.
     */
    private String ORDER_STATE;
    private String RET_MESSAGE;

    @JSONField(name = "OLD_ORDER_FLOWNO")
    public String getOLD_ORDER_FLOWNO() {
        return OLD_ORDER_FLOWNO;
    }

    @JSONField(name = "OLD_ORDER_FLOWNO")
    public void setOLD_ORDER_FLOWNO(String OLD_ORDER_FLOWNO) {
        this.OLD_ORDER_FLOWNO = OLD_ORDER_FLOWNO;
    }

    @JSONField(name = "ORDER_FLOWNO")
    public String getORDER_FLOWNO() {
        return ORDER_FLOWNO;
    }

    @JSONField(name = "ORDER_FLOWNO")
    public void setORDER_FLOWNO(String ORDER_FLOWNO) {
        this.ORDER_FLOWNO = ORDER_FLOWNO;
    }

    @JSONField(name = "ORDER_STATE")
    public String getORDER_STATE() {
        return ORDER_STATE;
    }

    @JSONField(name = "ORDER_STATE")
    public void setORDER_STATE(String ORDER_STATE) {
        this.ORDER_STATE = ORDER_STATE;
    }

    @JSONField(name = "RET_MESSAGE")
    public String getRET_MESSAGE() {
        return RET_MESSAGE;
    }

    @JSONField(name = "RET_MESSAGE")
    public void setRET_MESSAGE(String RET_MESSAGE) {
        this.RET_MESSAGE = RET_MESSAGE;
    }
}
