/*
 * Turns a raw answer of the ICBC front into response XML and reads the head of that XML. decodeRsp
 * rejects empty answers and "errorCode=" form answers as service exceptions and strips a
 * "reqData=" prefix. It then returns text that already starts with "<" unchanged, or
 * Base64-decodes it and picks the charset through declaredCharset. parseHeader turns the pub
 * element of the parsed XML into a BankResponse. formValue and declaredCharset serve decodeRsp
 * only.
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Reads the answers of the ICBC cash-management front: the exchange servlet answers the response
 * XML as Base64 text, or "errorCode=...&errorMsg=..." when it could not take the request at all.
 */
public class ICBC_CMP_Parser {

    /**
     * The response XML. With isBase64 the answer is Base64 text of the XML bytes, decoded in the
     * charset its XML declaration names (else the request charset).
     */
    public static String decodeRsp(String rsp, boolean isBase64) {
        // Null, empty and whitespace-only answers all fail here, before the trim, so every later
        // step works on non-null text.
        if (rsp == null || rsp.trim().isEmpty()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("工行前置机返回空报文。",
                    "ICBC_CMP_Parser_0", "ebg-aqap-banks-icbc-cmp"));
        }
        String text = rsp.trim();
        if (text.startsWith("errorCode=")) {
            String code = formValue(text, "errorCode");
            String msg = formValue(text, "errorMsg");
            // A missing errorMsg pair prints as an empty string rather than "null".
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行前置机拒绝请求，错误码：%1$s，%2$s",
                    "ICBC_CMP_Parser_1", "ebg-aqap-banks-icbc-cmp"), code, msg == null ? "" : msg));
        }
        if (text.startsWith("reqData=")) {
            text = text.substring("reqData=".length());
        }
        // Text starting with "<" is taken as plain XML even when isBase64 is set, since "<" is
        // outside the Base64 alphabet and could not be decoded.
        if (!isBase64 || text.startsWith("<")) {
            return text;
        }
        byte[] bytes;
        try {
            // The MIME decoder ignores line breaks and other characters outside the Base64
            // alphabet, so wrapped Base64 text still decodes. Bad padding raises
            // IllegalArgumentException, which is reported with the text.
            bytes = Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行返回报文解码失败：%s",
                    "ICBC_CMP_Parser_2", "ebg-aqap-banks-icbc-cmp"), text), e);
        }
        return new String(bytes, declaredCharset(bytes));
    }

    /**
     * The head of an answer: RetCode and RetMsg of pub. Success is RetCode 0.
     */
    public static BankResponse parseHeader(Element pub) {
        BankResponse response = new BankResponse();
        if (pub == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("工行返回报文缺少pub元素。",
                    "ICBC_CMP_Parser_3", "ebg-aqap-banks-icbc-cmp"));
        }
        String retCode = JDomUtils.getChildTextTrim(pub, "RetCode");
        String retMsg = JDomUtils.getChildTextTrim(pub, "RetMsg");
        response.setResponseCode(retCode);
        response.setResponseMessage(retMsg);
        response.setBankMsg(StrUtil.join(" ", retCode, retMsg));
        // Only the exact string "0" counts as success; a missing RetCode is a failure.
        response.setSuccess("0".equals(retCode));
        return response;
    }

    private static Charset declaredCharset(byte[] bytes) {
        // Only the first 100 bytes are read as ISO-8859-1, which maps every byte to one char. The
        // ASCII declaration is therefore found whatever the real charset is, with no decoding
        // errors.
        String head = new String(bytes, 0, Math.min(bytes.length, 100), StandardCharsets.ISO_8859_1);
        String enc = ICBC_CMP_Packer.between(head, "encoding=\"", "\"");
        if (StrUtil.isEmpty(enc)) {
            EBContext context = EBContext.getContext();
            // Without a context, enc stays null and the method falls back to GBK.
            enc = context == null ? null : context.getCharsetName();
        }
        try {
            // An unknown or malformed charset name makes Charset.forName throw a RuntimeException,
            // which is also answered with GBK.
            return StrUtil.isEmpty(enc) ? Charset.forName("GBK") : Charset.forName(enc);
        } catch (RuntimeException e) {
            return Charset.forName("GBK");
        }
    }

    /**
     * Returns the value of the first pair whose name matches exactly, or null if none does. For
     * "errorCode=E1&errorMsg=bad" and name "errorMsg" this gives "bad". The split is at the first
     * '=' only, so a value may itself contain '='. A pair starting with '=' is skipped.
     */
    private static String formValue(String form, String name) {
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).equals(name)) {
                return pair.substring(i + 1);
            }
        }
        return null;
    }
}
