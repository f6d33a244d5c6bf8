package kd.ebg.aqap.banks.cmbc.dc.services.detail;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Paging of the detail query by 1-based start row: 1, 51, 101 ... The answer's allNum (all rows
 * of the query) ends the paging once the next start row is past it.
 */
public class NewDetailPage {

    static final int PAGE_SIZE = 50;

    public String getFirstPageTag() {
        return "1";
    }

    public String getNextPageTag(String rspStr, String pageTag) {
        return String.valueOf(Integer.parseInt(pageTag) + PAGE_SIZE);
    }

    /** pageTag is already the next page's start row. */
    public boolean isLastPage(String rspStr, String pageTag) {
        Element body = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset()).getChild("xDataBody");
        String allNum = body == null ? null : body.getChildTextTrim("allNum");
        return StringUtils.isEmpty(allNum) || Integer.parseInt(pageTag) > Integer.parseInt(allNum);
    }
}
