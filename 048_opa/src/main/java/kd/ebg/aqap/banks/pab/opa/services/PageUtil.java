package kd.ebg.aqap.banks.pab.opa.services;

/**
 * One answer of the bank: the XML body after the fixed head, and whether the head's follow-on flag
 * said that more packages follow.
 */
public class PageUtil {

    private String xmlStr;
    private boolean morePage;

    public String getXmlStr() {
        return xmlStr;
    }

    public void setXmlStr(String xmlStr) {
        this.xmlStr = xmlStr;
    }

    public boolean isMorePage() {
        return morePage;
    }

    public void setMorePage(boolean morePage) {
        this.morePage = morePage;
    }
}
