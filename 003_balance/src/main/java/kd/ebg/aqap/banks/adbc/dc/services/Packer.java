package kd.ebg.aqap.banks.adbc.dc.services;

import java.io.UnsupportedEncodingException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.Sequence;

/**
 * Message head of the bank's front: one line in braces, "{TxCode:…|Length:…|SeqNo:…|CorpNo:…|
 * Date:…|Time:…}" and CRLF, before the XML body. Length is the body's byte length in the login's
 * charset, six digits.
 */
public class Packer {

    public static String getLength(String body) {
        try {
            return String.format("%06d", body.getBytes(RequestContextUtils.getCharset()).length);
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持的字符集。", "Packer_0", "ebg-aqap-banks-adbc-dc", new Object[0]), e);
        }
    }

    /**
     * @param seqNo the request serial; null takes a new one
     */
    public static String createHeadMessage(String txCode, String bodyLength, String seqNo) {
        LocalDateTime now = LocalDateTime.now();
        String corpNo = RequestContextUtils.getBankParameterValue("CorpNo");
        return "{TxCode:" + txCode
                + "|Length:" + bodyLength
                + "|SeqNo:" + (seqNo == null ? Sequence.genSequence() : seqNo)
                + "|CorpNo:" + (corpNo == null ? "" : corpNo)
                + "|Date:" + now.format(DateTimeFormatter.ofPattern("yyyyMMdd"))
                + "|Time:" + now.format(DateTimeFormatter.ofPattern("HHmmss"))
                + "}\r\n";
    }
}
