/*
 * Turns a raw front answer into its ap root and fails the call unless the head reports success.
 * getResponseElement comes first, and its result is passed to resSuccessCheck before any body is
 * read.
 */
package kd.ebg.aqap.banks.lzccb.dc.service.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 响应报文：去掉 12 位报文头（长度与标志）后解析为 ap 节点；succ_flag + "_" + ret_code 为 0_0000 表示成功。
 */
public class CommonUtil {

    public static Element getResponseElement(String response) {
        // With fewer than 12 characters, not even the 10-digit length and the two flag characters
        // are present, so the answer is refused before any parsing.
        if (StringUtils.isEmpty(response) || response.length() < 12) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回报文为空或长度不足：%s", "CommonUtil_0",
                    "ebg-aqap-banks-lzccb-dc", new Object[0]), response));
        }
        return JDomUtils.string2Root(response.substring(12), RequestContextUtils.getCharset());
    }

    public static void resSuccessCheck(Element element) {
        Element head = element.getChild("head");
        if (head == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文缺少head节点。", "CommonUtil_1",
                    "ebg-aqap-banks-lzccb-dc", new Object[0]));
        }
        // An absent succ_flag or ret_code becomes the text null, as in null_0000, which never
        // equals 0_0000 and so fails the check.
        String code = head.getChildTextTrim("succ_flag") + "_" + head.getChildTextTrim("ret_code");
        if (!"0_0000".equals(code)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回交易失败，返回码：%1$s，返回信息：%2$s", "CommonUtil_2",
                    "ebg-aqap-banks-lzccb-dc", new Object[0]), code, head.getChildTextTrim("ret_info")));
        }
    }
}
