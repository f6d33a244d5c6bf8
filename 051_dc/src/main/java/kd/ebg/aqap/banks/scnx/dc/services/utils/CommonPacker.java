/*
 * Builds the ROOT/HEAD part shared by every request, returning the root so the caller can add BODY
 * and serialize it. The one-argument form generates a new sequence number. The two-argument form
 * takes the caller's value, which payment submissions use to make the request sequence equal the
 * payment flow number.
 */
package kd.ebg.aqap.banks.scnx.dc.services.utils;

import java.util.Date;

import kd.ebg.aqap.banks.scnx.dc.SCNXDCMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 公共报文头：ROOT/HEAD 下为交易码、客户号、操作员、请求流水号及请求日期时间，调用方再添加 BODY。
 */
public class CommonPacker {

    /**
     * 请求流水号取新生成的序列号。
     */
    public static Element packHeader(String txCode) {
        // Used by the detail and payment query requests, where each request gets a fresh sequence.
        return packHeader(txCode, Sequence.genSequence());
    }

    /**
     * 请求流水号取调用方给定的值（付款时为付款的流水号）。
     */
    public static Element packHeader(String txCode, String reqSeqNo) {
        Element root = JDomUtils.createRoot("ROOT");
        Element head = JDomUtils.addChild(root, "HEAD");
        JDomUtils.addChild(head, "TX_CODE", txCode);
        // The customer number and operator come from the current request context's bank
        // parameters, so the header reflects the bank configuration in effect for that request.
        JDomUtils.addChild(head, "CUST_NO", RequestContextUtils.getBankParameterValue(SCNXDCMetaDataImpl.custom_no));
        JDomUtils.addChild(head, "OPERATOR", RequestContextUtils.getBankParameterValue(SCNXDCMetaDataImpl.operator));
        JDomUtils.addChild(head, "REQ_SEQ_NO", reqSeqNo);
        // 日期与时间取同一时刻
        Date now = new Date();
        JDomUtils.addChild(head, "TX_DATE", DateTimeUtils.format(now, "yyyyMMdd"));
        JDomUtils.addChild(head, "TX_TIME", DateTimeUtils.format(now, "HHmmss"));
        return root;
    }
}
