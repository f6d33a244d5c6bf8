package kd.ebg.aqap.business.payment.utils;

import java.nio.charset.Charset;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * The serial numbers a payment is known by at the bank, and the mark (kdFlagID) by which the
 * bank's transactions are matched back to the gateway's payments.
 */
public class PaymentUtil {

    private PaymentUtil() {
    }

    /**
     * Marks each payment with its bank detail serial number.
     */
    public static void setKdFlagIDByBankDetailSeqID(List<PaymentInfo> paymentInfos) {
        for (PaymentInfo info : paymentInfos) {
            info.setKdFlagID(info.getBankDetailSeqID());
        }
    }

    public static void setKdFlagIDByBankDetailSeqID(PaymentInfo info) {
        info.setKdFlagID(info.getBankDetailSeqID());
    }

    /**
     * Marks each payment with its package's bank batch serial number.
     */
    public static void setKdFlagIDByBankBatchSeqID(List<PaymentInfo> paymentInfos) {
        for (PaymentInfo info : paymentInfos) {
            setKdFlagIDByBankBatchSeqID(info);
        }
    }

    public static void setKdFlagIDByBankBatchSeqID(PaymentInfo info) {
        info.setKdFlagID(info.getBankBatchSeqID());
    }

    public static String getBankBatchSeqId(PaymentInfo info) {
        return info.getBankBatchSeqID();
    }

    /**
     * The package's bank batch serial number (its first payment's).
     */
    public static String getBankBatchSeqId(List<PaymentInfo> paymentInfos) {
        return paymentInfos == null || paymentInfos.isEmpty() ? null : paymentInfos.get(0).getBankBatchSeqID();
    }

    public static String getBankDetailSeqId(PaymentInfo info) {
        return info.getBankDetailSeqID();
    }

    /**
     * Cuts the text to at most maxBytes bytes in the charset without splitting a character; with
     * fromEnd the end of the text is kept instead of its start.
     */
    public static String substringChinese(boolean fromEnd, String text, int maxBytes, String charset) {
        if (text == null) {
            return null;
        }
        Charset cs = Charset.forName(charset == null ? "UTF-8" : charset);
        if (text.getBytes(cs).length <= maxBytes) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int bytes = 0;
        int[] codePoints = text.codePoints().toArray();
        for (int i = 0; i < codePoints.length; i++) {
            int cp = codePoints[fromEnd ? codePoints.length - 1 - i : i];
            String ch = new String(Character.toChars(cp));
            int n = ch.getBytes(cs).length;
            if (bytes + n > maxBytes) {
                break;
            }
            bytes += n;
            if (fromEnd) {
                sb.insert(0, ch);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
