/*
 * Builds each request for the LZCCB front. A head from getHeadPackerData and a body from one of
 * the body builders go to getRequest, which wraps them in ap and adds the frame; CommonUtil strips
 * the same 12-character frame from answers.
 */
package kd.ebg.aqap.banks.lzccb.dc.service.utils;

import java.util.Date;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 请求报文组装：ap 下为 head 与 body，外层为 10 位字节长度 + 加密标志 "0" + 保留位 "0"。
 */
public class RequestPacker {

    /**
     * 公共报文头。
     *
     * @param trCode   交易码
     * @param fileFlag 0-数据在报文体中；1-数据在文件中
     * @param reqNo    请求方流水号
     */
    public static Element getHeadPackerData(String trCode, String fileFlag, String reqNo) {
        Element head = new Element("head");
        JDomUtils.addChild(head, "tr_code", trCode);
        JDomUtils.addChild(head, "cms_corp_no", "");
        JDomUtils.addChild(head, "user_no", "");
        JDomUtils.addChild(head, "org_code", "");
        JDomUtils.addChild(head, "serial_no", "");
        JDomUtils.addChild(head, "req_no", reqNo);
        // One Date feeds both tr_acdt and tr_time, so the date and the time cannot fall on
        // different sides of midnight.
        Date now = new Date();
        JDomUtils.addChild(head, "tr_acdt", DateTimeUtils.format(now, "yyyyMMdd"));
        JDomUtils.addChild(head, "tr_time", DateTimeUtils.format(now, "HHmmss"));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign", "0");
        JDomUtils.addChild(head, "file_flag", fileFlag);
        JDomUtils.addChild(head, "reserved", "");
        return head;
    }

    /**
     * 余额查询（200108）报文体：账号、币种。
     */
    public static Element getBalanceRequestBody(BankBalanceRequest request) {
        Element body = new Element("body");
        JDomUtils.addChild(body, "acno", request.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", request.getBankCurrency());
        return body;
    }

    /**
     * 账户明细（200110）报文体：账号、币种、起止日期（yyyyMMdd）。
     */
    public static Element getDetailRequestBody(BankDetailRequest request) {
        Element body = new Element("body");
        JDomUtils.addChild(body, "acno", request.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", request.getBankCurrency());
        JDomUtils.addChild(body, "begin_date", LocalDateUtil.formatDate(request.getStartDate()));
        JDomUtils.addChild(body, "end_date", LocalDateUtil.formatDate(request.getEndDate()));
        return body;
    }

    public static String getRequest(Element head, Element body) {
        Element ap = JDomUtils.createRoot("ap");
        JDomUtils.addChild(ap, head);
        JDomUtils.addChild(ap, body);
        String charset = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(ap, charset);
        // The two flag characters are counted in the length, so the prefix covers everything that
        // follows it.
        String content = "00" + xml;
        try {
            // The length is counted in bytes of the request charset, not in characters, and %010d
            // pads it to ten digits: a 318-byte content gives 0000000318, and any int length fits
            // in ten digits. An unknown charset name makes getBytes throw, and that error is
            // wrapped as a service exception.
            return String.format("%010d", content.getBytes(charset).length) + content;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
