/*
 * Card rule that reads a four-character branch code from a fixed position in the account number
 * and resolves it to a region through ICBCAreaStore.
 */
package kd.ebg.aqap.banks.icbc.cmp.card;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCArea;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCAreaStore;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class CardWithBranchCode extends CardWithHandle{

    /**
     * One-based position of the first branch-code character, as set from the card configuration.
     */
    private int startIndex;

    private static final int LEN=4;

    public CardWithBranchCode(String accNo_PREFIX, int typeNo,int startIndex) {
        super(accNo_PREFIX, typeNo);
        this.startIndex=startIndex;
    }

    @Override
    public ICBCArea getICBCArea(String accNo) {
        String branchCode="";
        try{
            // Converts the one-based start into a zero-based range of LEN characters: with
            // startIndex 3, substring(2, 6) takes the 3rd to 6th characters. An account too short
            // for that range becomes a service exception saying it does not fit the rule.
            branchCode=accNo.substring(this.startIndex-1,this.startIndex+LEN-1);
        }catch(StringIndexOutOfBoundsException e){
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("账号不符合卡柄规则。",
                "CardWithBranchCode_0", "ebg-aqap-banks-icbc-cmp"),e);
        }
        // Throws a service exception naming accNo when no loaded area has this branch code.
        return ICBCAreaStore.getInstance().getAreaByBranchCode(branchCode,accNo);
    }

    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append(super.toString());
        sb.append(',');
        sb.append(getMl1());
        sb.append(',');
        sb.append(getMl2());
        sb.append("=");
        sb.append(this.startIndex);
        sb.append("】");
        return sb.toString();
    }

    private String getMl1() {
        return ResManager.loadKDString("算法={截取联行号,根据联行号查找地区}",
                "CardWithBranchCode_1", "ebg-aqap-banks-icbc-cmp");
    }

    private String getMl2() {
        return ResManager.loadKDString("截取起始位置",
                "CardWithBranchCode_2", "ebg-aqap-banks-icbc-cmp");
    }
}
