/*
 * Builds the XML request envelope common to every GZC_DC call. It is a Message root with a Head
 * holding the system type, transaction code, current date and timestamp, and the configured user
 * ID. It also holds a journal number and, optionally, the terminal IP and MAC. Configured values
 * are read from the current request context by the keys declared in GZC_DC.GzcMetaDataImpl. The
 * two methods differ only in where EntJnlNo comes from. Callers add their body elements to the
 * returned root.
 */
package kd.ebg.aqap.banks.gzc.dc.service;

import java.util.Date;

import kd.ebg.aqap.banks.gzc.dc.GzcMetaDataImpl;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class GZC_DC_Packer {

    /**
     * EntJnlNo is a fresh 16-character value from Sequence.gen16Sequence, so every call produces a
     * new journal number.
     */
    public static Element packRoot(String E2BTrsCode) {
        Element Message = JDomUtils.createRoot("Message");
        Element Head = JDomUtils.addChild(Message, "Head");
        JDomUtils.addChild(Head, "E2BSysType", "0");//固定填0
        JDomUtils.addChild(Head, "E2BTrsCode", E2BTrsCode);//银行交易码
        JDomUtils.addChild(Head, "EntTrsDate", DateTimeUtils.format(new Date(), "yyyy-MM-dd"));
        JDomUtils.addChild(Head, "EntTimestamp", DateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        String EntUserId = RequestContextUtils.getBankParameterValue(GzcMetaDataImpl.EntUserId);
        JDomUtils.addChild(Head, "EntUserId", EntUserId);//银企通用户号
        JDomUtils.addChild(Head, "EntJnlNo", Sequence.gen16Sequence());
        //终端IP和Mac均已配置时才填写
        String EntIpAddr = RequestContextUtils.getBankParameterValue(GzcMetaDataImpl.EntIpAddr);
        String EntMacAddr = RequestContextUtils.getBankParameterValue(GzcMetaDataImpl.EntMacAddr);
        // The IP and MAC are written as a pair. If only one is configured, for example the IP is
        // set but the MAC is empty, neither element is added.
        if (StringUtils.isNotEmpty(EntIpAddr) && StringUtils.isNotEmpty(EntMacAddr)) {
            JDomUtils.addChild(Head, "EntIpAddr", EntIpAddr);
            JDomUtils.addChild(Head, "EntMacAddr", EntMacAddr);
        }
        return Message;
    }

    /**
     * Same header as packRoot, except EntJnlNo is the caller's bankBatchSeqID instead of a
     * generated sequence. This lets a payment request carry the batch ID the caller already
     * tracks.
     */
    public static Element packPayRoot(String bankBatchSeqID, String E2BTrsCode) {
        Element Message = JDomUtils.createRoot("Message");
        Element Head = JDomUtils.addChild(Message, "Head");
        JDomUtils.addChild(Head, "E2BSysType", "0");//固定填0
        JDomUtils.addChild(Head, "E2BTrsCode", E2BTrsCode);//银行交易码
        JDomUtils.addChild(Head, "EntTrsDate", DateTimeUtils.format(new Date(), "yyyy-MM-dd"));
        JDomUtils.addChild(Head, "EntTimestamp", DateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        String EntUserId = RequestContextUtils.getBankParameterValue(GzcMetaDataImpl.EntUserId);
        JDomUtils.addChild(Head, "EntUserId", EntUserId);//银企通用户号
        JDomUtils.addChild(Head, "EntJnlNo", bankBatchSeqID);
        //终端IP和Mac均已配置时才填写
        String EntIpAddr = RequestContextUtils.getBankParameterValue(GzcMetaDataImpl.EntIpAddr);
        String EntMacAddr = RequestContextUtils.getBankParameterValue(GzcMetaDataImpl.EntMacAddr);
        if (StringUtils.isNotEmpty(EntIpAddr) && StringUtils.isNotEmpty(EntMacAddr)) {
            JDomUtils.addChild(Head, "EntIpAddr", EntIpAddr);
            JDomUtils.addChild(Head, "EntMacAddr", EntMacAddr);
        }
        return Message;
    }
}
