/*
 * Static helpers for this bank's messages: forStringLengthByte prefixes a body with its byte
 * length, measured by getStringAbusolteLength in the request context's charset, and
 * findPaymentInfo finds a payment detail by batch, payee account, name and amount.
 */
package kd.ebg.aqap.banks.dlb.dc.utils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class DLBUtils {

    /**
     * 在"00"+报文内容前加上其字节长度，长度左补0至10位
     * 
     * @param content 报文内容
     * @return 补齐后的字符串
     */
    public static String forStringLengthByte(String content) {
        String temp = "00" + content;
        // The length counts bytes of the "00"+content string, not characters, so multibyte
        // characters make it larger; e.g. content "ABCD" in an ASCII-compatible charset gives 6,
        // padded to 0000000006.
        String headerLengthString = String.valueOf(getStringAbusolteLength(temp));
        int headerLength = headerLengthString.length();
        // A length that already has 10 or more digits is left unpadded.
        if (headerLength < 10) {
            for (int i = 0; i < 10 - headerLength; i++) {
                headerLengthString = '0' + headerLengthString;
            }
        }
        return headerLengthString + temp;
    }
    
    public static int getStringAbusolteLength(String text) {
        int length;
        try {
            length = text.getBytes(RequestContextUtils.getCharset()).length;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持的编号类型。", "DLBUtils_0", "ebg-aqap-banks-dlb-dc", new Object[0]), e);
        }

        return length;
    }
    
    /**
     * 按批次号、银行账户、账户名和金额查找对应的明细
     * 
     * @param paymentInfos  总体明细
     * @param BATCH_NO  批次号
     * @param CARD_NO  银行账户
     * @param ACNAME  银行账户名
     * @param AMT  金额
     * @return 匹配的明细，找不到时为null
     */
    public static PaymentInfo findPaymentInfo(List<PaymentInfo> paymentInfos, String BATCH_NO, String CARD_NO, String ACNAME, String AMT) {
        // The batch number comes from the first entry only and is compared for every entry, so an
        // empty list throws here and a batch mismatch always yields null.
        String packageId = paymentInfos.get(0).getPackageId();
        for (int i = 0; i < paymentInfos.size(); i++) {
            PaymentInfo pay = paymentInfos.get(i);
            if (pay.getIncomeAccNo().equals(CARD_NO)
                    && pay.getIncomeAccName().equals(ACNAME)
                    && pay.getAmount().toString().equals(AMT)
                    && packageId.equals(BATCH_NO)) {
                return pay;
            }
        }
        return null;
    }
    
}
