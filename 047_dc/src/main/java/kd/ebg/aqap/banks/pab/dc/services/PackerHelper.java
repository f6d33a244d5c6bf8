/*
 * Builds the outgoing request. createReqMsgWithHead lays down the twenty head fields in order and
 * then appends the XML body. Each field is padded to its fixed width, either by normal (text
 * right-padded with spaces) or by number (digits left-padded with zeros). The request context's
 * charset is used for the message number, the body length and the padding. This keeps the head
 * consistent with ParserHelper, which reads the answer at the same byte offsets.
 */
package kd.ebg.aqap.banks.pab.dc.services;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringFormater;

/**
 * 报文封装：222 字节的定长报文头加 XML 报文体。直联前置机负责签名，报文头中签名标识为 0、签名数据长度为 0。
 */
public class PackerHelper {

    /**
     * 报文头字段依次为：报文类别编号(6) 报文编号/字符集(2) 通讯协议(2) 企业银企直联标准代码(20) 接收报文长度(10)
     * 交易码(6) 操作员代码(5) 服务类型(2) 交易日期(8) 交易时间(6) 请求方系统流水号(20) 返回码(6) 返回描述(100)
     * 后续包标志(1) 请求次数(3) 签名标识(1) 签名数据包格式(1) 签名算法(12) 签名数据长度(10) 附件数目(1)。
     */
    public static String createReqMsgWithHead(String reqNo, String tradeCode, String xmlStr) {
        String charset = RequestContextUtils.getCharset();
        StringBuilder sb = new StringBuilder();
        Date now = new Date();
        sb.append(normal("A00101", 6));
        sb.append(normal(charsetCode(charset), 2));
        sb.append(normal("01", 2));
        sb.append(normal(RequestContextUtils.getBankParameterValue("EnterpriseCode"), 20));
        int xmlLength;
        try {
            // The length field counts bytes of the body in the request charset, not characters. A
            // GBK body of 40 ASCII and 5 Chinese characters gives 50, written by number as
            // 0000000050.
            xmlLength = xmlStr.getBytes(charset).length;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        sb.append(number(String.valueOf(xmlLength), 10));
        sb.append(normal(tradeCode, 6));
        // The empty operator code, return code and description fields are still written as spaces,
        // so every later field keeps its offset and the head stays 222 bytes.
        sb.append(normal("", 5));
        sb.append(normal("01", 2));
        sb.append(normal(DateTimeUtils.format(now, "yyyyMMdd"), 8));
        sb.append(normal(DateTimeUtils.format(now, "HHmmss"), 6));
        sb.append(normal(reqNo, 20));
        sb.append(normal("", 6));
        sb.append(normal("", 100));
        sb.append(normal("0", 1));
        sb.append(number("0", 3));
        sb.append(normal("0", 1));
        sb.append(normal("1", 1));
        sb.append(normal("", 12));
        sb.append(number("0", 10));
        sb.append(normal("0", 1));
        // The body follows the head directly, with no separator.
        sb.append(xmlStr);
        return sb.toString();
    }

    /**
     * 报文编号按字符集：01-GBK，02-UTF-8，03-GB18030。
     */
    static String charsetCode(String charset) {
        // The comparison ignores case, so "utf8" and "Utf-8" both give 02. Any other name,
        // including null, falls through to 01.
        if ("UTF-8".equalsIgnoreCase(charset) || "UTF8".equalsIgnoreCase(charset)) {
            return "02";
        }
        if ("GB18030".equalsIgnoreCase(charset)) {
            return "03";
        }
        return "01";
    }

    /**
     * 非数字字段右补空格到定长。
     */
    private static String normal(String value, int length) {
        try {
            // A null value becomes an empty string before padding, so a missing enterprise code
            // yields 20 spaces instead of an error.
            return StringFormater.formatLen(value == null ? "" : value, length, false, ' ', RequestContextUtils.getCharset());
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("格式化报文头字段异常：%s", "PackerHelper_0", "ebg-aqap-banks-pab-dc", new Object[0]), e.getMessage()), e);
        }
    }

    /**
     * 数字字段左补 0 到定长。
     */
    private static String number(String value, int length) {
        try {
            // Unlike normal, the value is passed as is. Each caller here supplies a digit string,
            // for example "0" padded to 10 gives 0000000000.
            return StringFormater.formatLen(value, length, true, '0', RequestContextUtils.getCharset());
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("格式化报文头字段异常：%s", "PackerHelper_0", "ebg-aqap-banks-pab-dc", new Object[0]), e.getMessage()), e);
        }
    }
}
