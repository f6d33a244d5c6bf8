/*
 * Drives page-by-page fetching of history details, where a page tag is the 1-based start position
 * of a batch of records. Tags start at "1" and advance by PAGE_SIZE. isLastPage reads the reply's
 * XML after the first '#' and stops paging when the bank reports failure or the next start
 * position passes turnPageTotalNum.
 */
package kd.ebg.aqap.banks.czccb.dc.service.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailPage {
    /**
     * Must equal the turnPageShowNum that HisDetailPacker sends, since each tag advances by this
     * many records.
     */
    static int PAGE_SIZE = 50;

    public String getFirstPageTag() throws EBServiceException {
        return "1";
    }

    public String getNextPageTag(String rspStr, String pageTag) throws EBServiceException {
        // The reply is not consulted; for example "1" becomes "51" and "51" becomes "101".
        return String.valueOf(Integer.parseInt(pageTag) + PAGE_SIZE);
    }

    public boolean isLastPage(String rspStr, String pageTag) throws EBServiceException {
        if (StringUtils.isEmpty(rspStr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获得报文为空", "DetailPage_0", "ebg-aqap-banks-czccb-dc", new Object[0]));
        }
        int index = rspStr.indexOf("#");
        String body = rspStr.substring(index + 1, rspStr.length());
        try {
            Element bankDate = JDomUtils.string2Root(body, "UTF-8");
            Element opRep = bankDate.getChild("opRep");
            Element opResult = opRep.getChild("opResult");
            String retCode = opResult.getChildTextTrim("retCode");
            // A failed return code ends paging instead of raising an error.
            if (!"000000".equalsIgnoreCase(retCode)) {
                return true;
            } else {
                String turnPageTotalNum = opResult.getChildTextTrim("turnPageTotalNum");
                // Called with the already advanced tag: with a total of 120, tags 51 and 101
                // continue, and 151 ends the loop.
                if (Integer.parseInt(pageTag) <= Integer.parseInt(turnPageTotalNum)) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            // A missing element or a non-numeric total or tag is rethrown here with its cause.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("判断页数失败", "DetailPage_1", "ebg-aqap-banks-czccb-dc", new Object[0]), e);
        }
    }
}
