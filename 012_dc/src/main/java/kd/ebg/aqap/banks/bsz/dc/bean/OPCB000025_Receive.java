/*
 * RESULT_ARRAY is never null here. The initializer starts it as an empty list, and the setter
 * swaps a null for a new empty list. Callers can therefore loop over it even when the bank sends
 * no array.
 */
package kd.ebg.aqap.banks.bsz.dc.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer body of OPCB000025: the result list of the asked payments.
 */
public class OPCB000025_Receive {

    private List<OPCB000025_ReceiveItem> RESULT_ARRAY = new ArrayList<>();

    @JSONField(name = "RESULT_ARRAY")
    public List<OPCB000025_ReceiveItem> getRESULT_ARRAY() {
        return RESULT_ARRAY;
    }

    @JSONField(name = "RESULT_ARRAY")
    public void setRESULT_ARRAY(List<OPCB000025_ReceiveItem> RESULT_ARRAY) {
        this.RESULT_ARRAY = RESULT_ARRAY == null ? new ArrayList<>() : RESULT_ARRAY;
    }
}
