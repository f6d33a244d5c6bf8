/*
 * Holds two response helpers. process keeps the body line of a bank reply, and check blanks
 * transTime in a detail record when its explanation contains a configured marker.
 */
package kd.ebg.aqap.banks.hxb.dc.utils;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ResponseStrUtil {

    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(ResponseStrUtil.class);
    public static String process(String responseStr){
        // Only the exact "\r\n" pair splits. For example, "HEAD\r\nBODY\r\nTAIL" returns "BODY",
        // text with no CRLF is returned whole, and a null input throws NullPointerException.
        String[] response=responseStr.split("\r\n");
        if(response.length>1){
            return response[1];
        }else{
            return responseStr;
        }
    }
    public static void check(JSONObject detailJson, String explanation) {
        // The JIEXI property is used when set; when it is empty, a localized default marker
        // replaces it.
        String jiexi = PropertiesConstants.getValue("JIEXI");
        logger.info("\u7ed3\u606f\u503c->{}", jiexi);
        if (StringUtils.isEmpty(jiexi)) {
            jiexi = ResManager.loadKDString("\u7ed3\u606f", "", "ebg-aqap-banks-hxb-dc", new Object[]{});
        }
        // Containment is a plain substring test, and a null explanation throws
        // NullPointerException. On a match, any existing transTime is overwritten with an empty
        // string.
        if (explanation.contains(jiexi)) {
            detailJson.put("transTime", "");
        }
    }
}
