/*
 * Builds the outgoing request text: an "ap" root holding a generated head, followed by the
 * caller's body. The head carries the transaction code, request number, accounting date and time,
 * fixed channel and sign values, and a file flag. The result is serialized with the context
 * charset, stripped of its first line and prefixed with "00", which ParserHelper.substrResMessage
 * strips again from responses.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.helper;

import java.time.LocalDateTime;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PackHelper {
    public static String getPackMessage(String trCode, String reqNo, Element body) throws EBServiceException {
        Element ap = JDomUtils.createRoot("ap");
        Element head = JDomUtils.createRoot("head");
        JDomUtils.addChild(head, "tr_code", trCode);
        JDomUtils.addChild(head, "req_no", reqNo);
        String testTime = RequestContextUtils.getParameter().getBankParameter("testEnvTime");
        LocalDateTime now = LocalDateTime.now();
        // A non-empty testEnvTime bank parameter replaces the accounting date, while tr_time below
        // still uses the real clock.
        JDomUtils.addChild(head, "tr_acdt", !StringUtils.isEmpty(testTime) ?
                testTime : LocalDateUtil.formatDate(now.toLocalDate(), "yyyyMMdd"));
        JDomUtils.addChild(head, "tr_time", LocalDateUtil.formatLocalDateTime(now, "HHmmss"));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "0");
        String file_flag = "0";
        // file_flag is "1" only for this one transaction code and "0" for every other.
        if("01603020104B0214".equals(trCode)) {
            file_flag = "1";
        }
        JDomUtils.addChild(head, "file_flag", file_flag);
        JDomUtils.addChild(ap, head);
        JDomUtils.addChild(ap, body);
        String result = JDomUtils.root2String(ap, RequestContextUtils.getCharset());
        // Drops the first serialized line with its CRLF; if the text has no CRLF, the replace
        // target never matches and the text is unchanged.
        result = result.replace(result.split("\r\n")[0] + "\r\n",  "");
        result = "00" + result;
        return result;
    }
}
