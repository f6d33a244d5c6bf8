/*
 * Holds one bank region: a branch code, an area code and a display name. The area store builds
 * these from XML, and the card rules can also hand out the shared Beijing constant. toString
 * renders an entry for messages using localized labels.
 */
package kd.ebg.aqap.banks.icbc.cmp.area;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.constant.PropertiesConstants;

public class ICBCArea {

    /**
     * Shared instance with both codes set to 2000 and its name read from the property named
     * BEIJING. The type 0 card rule returns this same object for every account.
     */
    public static final ICBCArea BE_JING = new ICBCArea("2000", "2000", PropertiesConstants.getValue("BEIJING"));

    private String name;
    private String brachCode;
    private String areaCode;

    public ICBCArea(String brachCode, String areaCode, String name) {
        this.brachCode = brachCode;
        this.areaCode = areaCode;
        this.name = name;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrachCode() {
        return brachCode;
    }

    public void setBrachCode(String brachCode) {
        this.brachCode = brachCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * Produces 【name:label branch,label area】, where each label comes from the resource bundle, so
     * its text follows the current language.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("【");
        sb.append(name);
        sb.append(':');
        sb.append(getBrachCodeMl());
        sb.append(this.brachCode);
        sb.append(',');
        sb.append(getAreaCodeMl());
        sb.append(this.areaCode);
        sb.append("】");
        return sb.toString();
    }

    private String getBrachCodeMl() {
        return ResManager.loadKDString("联行号=", "ICBCArea_1", "ebg-aqap-banks-icbc-cmp");
    }

    private String getAreaCodeMl() {
        return ResManager.loadKDString("地区代码=", "ICBCArea_2", "ebg-aqap-banks-icbc-cmp");
    }
}
