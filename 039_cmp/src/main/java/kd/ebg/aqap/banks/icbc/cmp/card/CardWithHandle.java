/*
 * Base for card rules that are identified by an account-number prefix. match tests the prefix, and
 * each subclass decides how getICBCArea turns a matching account into a region.
 */
package kd.ebg.aqap.banks.icbc.cmp.card;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCArea;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

public abstract class CardWithHandle implements Card {
    private String accNo_PREFIX;
    private int typeNo;

    public CardWithHandle(String accNo_PREFIX,int typeNo){
        this.accNo_PREFIX=accNo_PREFIX;
        this.typeNo=typeNo;
    }

    /**
     * An account that StrUtil reports as empty is rejected with an exception rather than reported
     * as no match. Otherwise the test is an exact, case-sensitive prefix comparison.
     */
    public boolean match(String accNo) {
        if (StrUtil.isEmpty(accNo))
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("账号不能为空",
                    "CardWithHandle_0", "ebg-aqap-banks-icbc-cmp"));

        return accNo.startsWith(this.accNo_PREFIX);
    }

    @Override
    public abstract ICBCArea getICBCArea(String accNo);

    /**
     * Leaves the 【 bracket open after the prefix so that subclasses can append their rule
     * description and close it.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("\r\n");
        sb.append("【");
        sb.append(getMl1());
        sb.append(':');
        sb.append(getMl2());
        sb.append(accNo_PREFIX);
        return sb.toString();
    }

    private String getMl1() {
        return String.format(ResManager.loadKDString("类型%s",
                "CardWithHandle_3", "ebg-aqap-banks-icbc-cmp"), typeNo);
    }

    private String getMl2() {
        return ResManager.loadKDString("卡号前缀=",
                "CardWithHandle_2", "ebg-aqap-banks-icbc-cmp");
    }
}
