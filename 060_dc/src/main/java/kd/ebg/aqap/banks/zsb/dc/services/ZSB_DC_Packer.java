/*
 * Builds the request side of the bank exchange. buildHead makes an ap root holding a head with the
 * transaction code, the request number and the current date and time, and the caller adds its
 * body. buildCommonMsg then frames the serialized XML with a ten-digit byte length followed by two
 * flag characters.
 */
package kd.ebg.aqap.banks.zsb.dc.services;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 请求报文：ap/head 公共头（调用方再添加 body），外层加 10 位字节长度、加密标志和保留位。
 */
public class ZSB_DC_Packer {

    /**
     * 公共报文头，只含 head 节点。
     *
     * @param trCode 交易码，如 200108
     * @param reqNo  请求方流水号
     */
    public static Element buildHead(String trCode, String reqNo) {
        Element ap = JDomUtils.createRoot("ap");
        Element head = JDomUtils.addChild(ap, "head");
        JDomUtils.addChild(head, "tr_code", trCode);
        // These head fields go out empty; only tr_code, req_no, the date, the time and the fixed
        // channel, sign and file flags carry values.
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", reqNo);
        // 日期与时间取同一时刻
        Date now = new Date();
        JDomUtils.addChild(head, "tr_acdt", DateTimeUtils.format(now, "yyyyMMdd"));
        JDomUtils.addChild(head, "tr_time", DateTimeUtils.format(now, "HHmmss"));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "0");
        JDomUtils.addChild(head, "file_flag", "0");
        JDomUtils.addChild(head, "reserved", "");
        return ap;
    }

    /**
     * 10 位左补 0 的字节长度（含其后两位标志）+ "0"（不加密）+ "0"（保留）+ 报文。
     */
    public static String buildCommonMsg(String xmlStr) {
        // The two flag characters count toward the length: for XML of 98 bytes the body is 100
        // bytes and the prefix is 0000000100.
        String body = "00" + xmlStr;
        try {
            // The length is taken in bytes of the request context's charset, not in characters, so
            // under GBK each Chinese character counts two. An unsupported charset name ends up in
            // the service exception.
            int length = body.getBytes(RequestContextUtils.getCharset()).length;
            return String.format("%010d", length) + body;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
