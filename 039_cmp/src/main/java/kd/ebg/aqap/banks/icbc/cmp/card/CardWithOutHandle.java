/*
 * Fallback card rule for accounts that no prefix-based rule covers. The first four characters of
 * the account are taken as the area code and looked up in ICBCAreaStore. getInstance creates a
 * single instance lazily on first call.
 */
package kd.ebg.aqap.banks.icbc.cmp.card;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCArea;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCAreaStore;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class CardWithOutHandle implements Card {

    private static CardWithOutHandle instance = null;

    public static CardWithOutHandle getInstance() {
        if (null == instance)
            instance = new CardWithOutHandle();
        return instance;
    }

    private CardWithOutHandle() {
    }

    @Override
    public ICBCArea getICBCArea(String accNo) {
        // Checked up front so that a short account gets a message naming it instead of a substring
        // exception. For example, 123 fails here, while 12345 yields area code 1234.
        if (accNo.length() < 4) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("账号%s长度不足4位。",
                    "CardWithOutHandle_5", "ebg-aqap-banks-icbc-cmp"), accNo));
        }
        String areaCode = accNo.substring(0, 4);
        return ICBCAreaStore.getInstance().getAreaByAreaCode(areaCode, accNo);
    }

    /**
     * Unlike the prefix-based rules, this one opens and closes its own bracket.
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
        sb.append(',');
        sb.append(getMl3());
        sb.append("】");
        return sb.toString();
    }

    private String getMl1() {
        return ResManager.loadKDString("类型之卡柄中没有的。",
                "CardWithOutHandle_2", "ebg-aqap-banks-icbc-cmp");
    }

    private String getMl2() {
        return ResManager.loadKDString("无卡号前缀",
                "CardWithOutHandle_3", "ebg-aqap-banks-icbc-cmp");
    }

    private String getMl3() {
        return ResManager.loadKDString("算法={截取第1-4位为地区号,根据地区号查找地区}",
                "CardWithOutHandle_4", "ebg-aqap-banks-icbc-cmp");
    }

}
