/*
 * Reads the bank's answer using the same head layout that PackerHelper writes. The string is
 * turned into bytes in the request charset, and fixed byte offsets give the body length, return
 * code, return description and follow-on flag. The return code and description go into the
 * caller's BankResponse, while the body and the flag come back in a PageUtil.
 */
package kd.ebg.aqap.banks.pab.dc.services;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

/**
 * 响应报文解析：按请求报文头同样的字段宽度（字节）读出返回码、返回描述、后续包标志和报文体。
 */
public class ParserHelper {

    private static final int HEAD_LENGTH = 222;

    public static PageUtil parseResponse(String rspStr, BankResponse rsp) {
        String charset = RequestContextUtils.getCharset();
        byte[] bytes;
        try {
            bytes = rspStr.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        // An answer shorter than the head throws before any offset is read, so the head fields
        // never read past the array.
        if (bytes.length < HEAD_LENGTH) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回报文长度不足%1$d字节：%2$s", "ParserHelper_0", "ebg-aqap-banks-pab-dc", new Object[0]),
                    HEAD_LENGTH, rspStr));
        }
        // 报文类别编号(6) 报文编号(2) 通讯协议(2) 企业代码(20) 之后为接收报文长度(10)
        String xmlLength = field(bytes, 30, 10, charset);
        // 交易码(6) 操作员代码(5) 服务类型(2) 交易日期(8) 交易时间(6) 请求方系统流水号(20) 之后为返回码(6)
        String returnCode = field(bytes, 87, 6, charset);
        // The description starts at 93, which is 87 plus the 6-byte code. It is cut in bytes first
        // and decoded afterwards, so Chinese text inside it is never split by character count.
        String returnMsg = field(bytes, 93, 100, charset);
        String morePackage = field(bytes, 193, 1, charset);
        rsp.setResponseCode(returnCode);
        rsp.setResponseMessage(returnMsg);
        PageUtil pageUtil = new PageUtil();
        // Only the exact text "1" counts as more to come. A blank or any other flag reads as the
        // last package.
        pageUtil.setMorePage("1".equals(morePackage));
        int length;
        try {
            length = Integer.parseInt(xmlLength);
        } catch (NumberFormatException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回的报文长度不是数字：%s", "ParserHelper_1", "ebg-aqap-banks-pab-dc", new Object[0]), xmlLength), e);
        }
        // The declared length is capped at the bytes actually present. A 272-byte answer whose
        // head says 60 yields the 50 bytes after the head.
        pageUtil.setXmlStr(field(bytes, HEAD_LENGTH, Math.min(length, bytes.length - HEAD_LENGTH), charset));
        return pageUtil;
    }

    private static String field(byte[] bytes, int from, int length, String charset) {
        try {
            // Each field is trimmed, so the head's space padding disappears from the code, message
            // and length.
            return new String(Arrays.copyOfRange(bytes, from, from + length), charset).trim();
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
