package kd.ebg.aqap.banks.czccb.dc.service;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.czccb.dc.CzccbDcMetaDataImpl;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * Frames the messages of this version: an 8-digit byte length, then a header line
 * "transCode|custNo|userId|yyyyMMddHHmmss|serial#", then the XML body and its signature.
 */
public class Packer {

    private Packer() {
    }

    public static String createHeadMessage(String transCode) {
        String custNo = RequestContextUtils.getBankParameterValue(CzccbDcMetaDataImpl.CUST_NO);
        String userId = RequestContextUtils.getBankParameterValue(CzccbDcMetaDataImpl.USER_ID);
        return transCode + "|" + (custNo == null ? "" : custNo) + "|" + (userId == null ? "" : userId) + "|"
                + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "|"
                + Sequence.gen16Sequence() + "#";
    }

    /**
     * The length in UTF-8 bytes of the whole message after the prefix, left-padded with zeros to 8
     * digits.
     */
    public static String getLength(String message) {
        return String.format("%08d", message.getBytes(StandardCharsets.UTF_8).length);
    }
}
