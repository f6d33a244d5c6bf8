/*
 * Classifies bank detail records and pulls an instruction number out of their receipt text. Both
 * methods are static and stateless. The transfer type and the tag texts come from configured
 * property values and localized resource strings, not from literals.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ICBC_CMP_DetailUtils {
    public static String getTransType(String busTypNo, String user, String receiptInfo) {
        // The result is "normal" unless busTypNo is 46 and user is 79. Even then, the result stays
        // "normal" when receiptInfo matches none of the five configured values.
        String transType = "normal";
        if ("46".equalsIgnoreCase(busTypNo) && "79".equalsIgnoreCase(user)) {
            // The comparisons ignore case. The three upward-transfer values are checked before the
            // two collection values, so a receipt text that equals one of each gets "autotransup".
            if (PropertiesConstants.getValue("LINK_PAY").equalsIgnoreCase(receiptInfo) ||
                    PropertiesConstants.getValue("MULTY_LINK_PAY").equalsIgnoreCase(receiptInfo) ||
                    PropertiesConstants.getValue("DOWN").equalsIgnoreCase(receiptInfo)) {
                transType = "autotransup";
            } else if (PropertiesConstants.getValue("COLLECTION").equalsIgnoreCase(receiptInfo) ||
                    PropertiesConstants.getValue("REAL_TIME_COLLECTION").equalsIgnoreCase(receiptInfo)) {
                transType = "autotransdown";
            }
        }
        return transType;
    }

    public static String getBizRefNo(String receiptInfo) {
        String startTag = ResManager.loadKDString("&lt;指令编号&gt;", "ICBC_CMP_DetailUtils_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
        String endTag = ResManager.loadKDString("&lt;/指令编号&gt;", "ICBC_CMP_DetailUtils_1", "ebg-aqap-banks-icbc-cmp", new Object[0]);
        // An empty receipt, a missing start tag, or a start tag with no end tag after it all yield
        // an empty string, never null.
        if (StringUtils.isEmpty(receiptInfo)) {
            return "";
        } else if (receiptInfo.indexOf(startTag) != -1) {
            // Returns the trimmed text between the first start tag and the first end tag that
            // follows it.
            int begin = receiptInfo.indexOf(startTag) + startTag.length();
            int end = receiptInfo.indexOf(endTag, begin);
            if (end == -1) {
                return "";
            }
            // With the default tag texts, a receipt like "a&lt;指令编号&gt; 123 &lt;/指令编号&gt;b" gives
            // "123".
            return receiptInfo.substring(begin, end).trim();
        }
        return "";
    }

}
