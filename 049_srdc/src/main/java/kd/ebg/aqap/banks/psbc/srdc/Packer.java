/*
 * Builds the outgoing request pieces for this bank: an XML root carrying the common Head fields,
 * and the framed string that wraps serialized XML for sending. Callers take the root from
 * createReqRootElement, add their body elements, serialize it, then pass the text to
 * createCommonMsg, which prefixes a ten-character header. Lengths are counted in bytes of the
 * request context's charset, and formatLen and getLength turn any charset or formatting failure
 * into a service exception.
 */
package kd.ebg.aqap.banks.psbc.srdc;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {

    public static Element createReqRootElement(String OpName) {
        Element root = new Element("root");
        // root->Head
        Element Head = JDomUtils.addChild(root, "Head");
        JDomUtils.addChild(Head, "OpName", OpName);
        JDomUtils.addChild(Head, "Outsys_Code", RequestContextUtils.getBankParameterValue("Outsys_Code"));
        // merch_id is filled from the bank parameter groupNum, not from a parameter of the same
        // name.
        JDomUtils.addChild(Head, "merch_id", RequestContextUtils.getBankParameterValue("groupNum"));
        //如果配置了transDate则用其作为OpDate，否则取当天日期
        String testDate = RequestContextUtils.getBankParameterValue("transDate");
        // An empty or missing transDate falls back to today's date as eight digits in yyyyMMdd
        // form; a configured value is sent unchanged, with no format check.
        if (StringUtils.isEmpty(testDate)) {
            JDomUtils.addChild(Head, "OpDate", DateTimeUtils.format(new Date(), "yyyyMMdd"));
        } else {
            JDomUtils.addChild(Head, "OpDate", testDate);
        }
        return root;
    }

    /**
     * 将XML串前加上其长度5位和 包继续符、返回码
     *
     * @param moreMsgFlag 是否设置包继续标志，true表示后续还有包
     */
    public static String createCommonMsg(String xmlStr, boolean moreMsgFlag) {
        // The length counts only the XML bytes in the request charset, not the ten header
        // characters; for a 123-byte body with no further packet, the header is 123 padded with
        // '0' to five characters, then 0, then 0000.
        int xmlStrLen = getLength(xmlStr);
        StringBuilder buffer = new StringBuilder();
        // 添加包长度（5位）
        buffer.append(formatLen(String.valueOf(xmlStrLen), 5, '0'));
        // 添加包继续符（1位）
        if (moreMsgFlag) {
            buffer.append("1");
        } else {
            buffer.append("0");
        }
        // 添加返回码（请求时为 0000）
        buffer.append("0000");
        buffer.append(xmlStr);
        return buffer.toString();
    }

    public static String createCommonMsg(String xmlStr) {
        return createCommonMsg(xmlStr, false);
    }

    /**
     * 按当前字符集将字符串格式化为预期长度，不足时用指定字符补足
     *
     * @param orgStr          输入字符串
     * @param exptecedLength  预期长度
     * @param pad             填入的char
     */
    public static String formatLen(String orgStr, int exptecedLength, char pad) {

        try {
            String encoding = RequestContextUtils.getCharset();
            // Padding to exptecedLength is measured in the request charset; any failure is
            // rethrown as a service exception.
            return StringFormater.formatLen(orgStr, exptecedLength, true, pad, encoding);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public static int getLength(String msg) {
        try {
            String encoding = RequestContextUtils.getCharset();
            // Byte count, not character count, so multi-byte characters make it larger than
            // msg.length(); a null msg or an unsupported charset ends in the catch below.
            int length = msg.getBytes(encoding).length;

            return length;
        } catch (Exception e) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("获取字符串长度发生异常：%s。", "Packer_1", "ebg-aqap-banks-psbc-srdc", new Object[0]), e.getMessage()), e);
        }

    }

}
