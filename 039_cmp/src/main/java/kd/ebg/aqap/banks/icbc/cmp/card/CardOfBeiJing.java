/*
 * Card rule for account numbers that carry no region digits: every matching account maps to the
 * shared Beijing area. toString appends the rule text and closes the bracket opened by
 * CardWithHandle.
 */
package kd.ebg.aqap.banks.icbc.cmp.card;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCArea;

public class CardOfBeiJing extends CardWithHandle {
    public CardOfBeiJing(String accNo_PREFIX, int typeNo) {
        super(accNo_PREFIX, typeNo);
    }

    public ICBCArea getICBCArea(String accNo) {
        return ICBCArea.BE_JING;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(',');
        sb.append(getMl());
        sb.append("】");
        return sb.toString();
    }

    private String getMl() {
        return ResManager.loadKDString("算法={卡号上无联行行号和机构地区号，统一为总行，北京地区号2000}。",
                "CardOfBeiJing_0", "ebg-aqap-banks-icbc-cmp");
    }
}
