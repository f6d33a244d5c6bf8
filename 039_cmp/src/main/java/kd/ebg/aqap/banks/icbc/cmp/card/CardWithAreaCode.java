/*
 * Card rule that reads a four-character area code from a fixed position in the account number and
 * resolves it through ICBCAreaStore.
 */
package kd.ebg.aqap.banks.icbc.cmp.card;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCArea;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCAreaStore;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class CardWithAreaCode extends CardWithHandle {

    /**
     * One-based position of the first area-code character, as set from the card configuration.
     */
    private int startIndex;

    private static final int LEN = 4;

    public CardWithAreaCode(String accNo_PREFIX, int typeNo, int startIndex) {
        super(accNo_PREFIX, typeNo);
        this.startIndex = startIndex;
    }

    @Override
    public ICBCArea getICBCArea(String accNo) {
        String areaCode = "";
        try{
            // Converts the one-based start into a zero-based range of LEN characters: with
            // startIndex 5, substring(4, 8) takes the 5th to 8th characters. An account too short
            // for that range is reported as not fitting the card rule.
            areaCode = accNo.substring(startIndex - 1, startIndex + LEN - 1);
        }catch(StringIndexOutOfBoundsException e){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("账号不符合卡柄规则。",
                    "CardWithAreaCode_0", "ebg-aqap-banks-icbc-cmp"),e);
        }
        // Throws a service exception naming accNo when no loaded area has this code.
        return ICBCAreaStore.getInstance().getAreaByAreaCode(areaCode,accNo);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(',');
        sb.append(getMl1());
        sb.append(',');
        sb.append(getMl2());
        sb.append('=');
        sb.append(this.startIndex);
        sb.append("】");
        return sb.toString();
    }

    private String getMl1() {
        return ResManager.loadKDString("算法={截取发卡机构地区号,根据地区号查找地区}",
                "CardWithAreaCode_1", "ebg-aqap-banks-icbc-cmp");
    }

    private String getMl2() {
        return ResManager.loadKDString("截取起始位置",
                "CardWithAreaCode_2", "ebg-aqap-banks-icbc-cmp");
    }

}
