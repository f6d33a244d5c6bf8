/*
 * Decides from a detail reply's body whether more pages remain. It uses the total, start and size
 * fields, and reads each one as 0 when it is blank.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.detail;

import kd.ebg.aqap.banks.xmb.cmp.services.helper.ParserHelper;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.jdom2.Element;

public class DetailPage {

    public static boolean isLastPage(String rspStr) throws EBServiceException {
        Element body = ParserHelper.getBodyMessage(rspStr);
        String total = body.getChildText("total");
        int totalCount = StrUtil.isNotBlank(total) ? Integer.parseInt(total) : 0;

        String start = body.getChildText("start");
        int startCount = StrUtil.isNotBlank(start) ? Integer.parseInt(start) : 0;

        String size = body.getChildText("size");
        int sizeCount = StrUtil.isNotBlank(size) ? Integer.parseInt(size) : 0;

        // A total no larger than one page, or a reply with no array, ends the paging at once.
        if (totalCount <= sizeCount) {
            return true;
        }
        //如果没有交易明细
        if (body.getChild("array") == null) {
            return true;
        }
        // start is 1-based, so a page covers records start to start+size-1; with start 16, size 15
        // and total 30 this gives 16+15-1 = 30, which is the last record.
        if ((startCount + sizeCount - 1) >= totalCount) {
            return true;
        }

        return false;
    }
}
