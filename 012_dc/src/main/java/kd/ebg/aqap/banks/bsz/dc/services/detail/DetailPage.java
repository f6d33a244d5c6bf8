package kd.ebg.aqap.banks.bsz.dc.services.detail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;

/**
 * End of the detail pages: no transaction at all (HDQP2001), a missing total, or the pages asked
 * so far (current page x page size) cover the answer's TOTAL_ROW_COUNT.
 */
public class DetailPage {

    public static boolean isLastPage(String response, String currentPage) {
        String text = response.startsWith("[") && response.endsWith("]") ? response.substring(1, response.length() - 1) : response;
        JSONObject root = JSON.parseObject(text);
        JSONObject header = root.getJSONObject("header");
        if (header == null || BSZConstants.HDETAILNULL.equals(header.getString(BSZConstants.RET_CODE))) {
            return true;
        }
        JSONObject body = root.getJSONObject("body");
        String total = body == null ? null : body.getString(BSZConstants.TOTAL_ROW_COUNT);
        if (total == null || total.trim().isEmpty()) {
            return true;
        }
        return Integer.parseInt(currentPage) * DetailImpl.PAGE_SIZE >= Integer.parseInt(total.trim());
    }
}
