/*
 * Builds signed request messages for the bank's direct-connect interface: a header of fixed-width
 * fields in a set order, then the XML body, signed as a whole. createReqMsgWithHead fills each
 * header field through addFomatedField or addFomatedFieldNumber, which pad in the request charset
 * via StringFormater.formatLen. The assembled text goes to signData, which loads the platform
 * private certificate, decrypts it and appends a six-character signature length plus the
 * signature. ParserHelper reads response headers with the same field widths, so any width or order
 * change must be made in both files.
 */
package kd.ebg.aqap.banks.pab.opa.services;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.opa.services.utils.EncodingUtil;
import kd.ebg.aqap.banks.pab.opa.sign.util.B2BICUtils;
import kd.ebg.aqap.banks.pab.opa.sign.util.StringTool;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringFormater;

/**
 * 报文封装
 */
public class PackerHelper {
    /**
     * Used only to log the running JDK version before each signing.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PackerHelper.class);

    /**
     * 创建 第一页 报文
     *
     * @param reqNo
     * @param tradeCode
     * @param xmlStr
     * @param zuID
     * @return
     */
    public static String createReqMsgWithHead(String reqNo, String tradeCode, String xmlStr, String zuID) {
        // The first page is page 0, which gives a continuation flag of "0" and a request count of
        // "000".
        return createReqMsgWithHead(reqNo, tradeCode, xmlStr, zuID, 0);
    }

    /**
     * 创建后续页报文
     *
     * @param reqNo
     * @param tradeCode
     * @param xmlStr
     * @param zuID
     * @param pageNum
     * @return
     */
    public static String createReqMsgWithHead(String reqNo, String tradeCode, String xmlStr, String zuID, int pageNum) {
        // The header field widths sum to 222 (6+2+2+20+10+6+5+2+8+6+20+6+100+1+3+1+1+12+10+1),
        // matching the reads in ParserHelper.parseResponse.
        StringBuilder sb = new StringBuilder();
        String charSet = RequestContextUtils.getCharset();
        addFomatedField(sb, ResManager.loadKDString("报文类别编号", "PackerHelper_0", "ebg-aqap-banks-pab-opa", new Object[0]), "A00101", 6);
        addFomatedField(sb, ResManager.loadKDString("报文编号", "PackerHelper_1", "ebg-aqap-banks-pab-opa", new Object[0]), SzdbNewMessageUtil.getCharsetParameterValue(RequestContextUtils.getCharset()), 2);
        addFomatedField(sb, ResManager.loadKDString("通讯协议", "PackerHelper_2", "ebg-aqap-banks-pab-opa", new Object[0]), "01", 2);
        addFomatedField(sb, ResManager.loadKDString("企业银企直联标准代码。", "PackerHelper_3", "ebg-aqap-banks-pab-opa", new Object[0]), RequestContextUtils.getBankParameterValue("EnterpriseCode"), 20);
        // The declared body length counts encoded units in the request charset, not Java chars, so
        // multibyte text yields a larger number than xmlStr.length().
        int xmlLeng = EncodingUtil.encode(xmlStr, charSet).length;
        // Zero-filled to 10 digits, so a 4-byte body such as "<a/>" is sent as 0000000004.
        addFomatedFieldNumber(sb, ResManager.loadKDString("接收报文长度", "PackerHelper_4", "ebg-aqap-banks-pab-opa", new Object[0]), String.valueOf(xmlLeng), 10);
        addFomatedField(sb, ResManager.loadKDString("交易码", "PackerHelper_5", "ebg-aqap-banks-pab-opa", new Object[0]), tradeCode, 6);
        addFomatedField(sb, ResManager.loadKDString("操做员代码", "PackerHelper_6", "ebg-aqap-banks-pab-opa", new Object[0]), "", 5);
        addFomatedField(sb, ResManager.loadKDString("服务类型", "PackerHelper_7", "ebg-aqap-banks-pab-opa", new Object[0]), "01", 2);
        addFomatedField(sb, ResManager.loadKDString("交易日期", "PackerHelper_8", "ebg-aqap-banks-pab-opa", new Object[0]), DateTimeUtils.format(new Date(), "yyyyMMdd"), 8);
        addFomatedField(sb, ResManager.loadKDString("交易时间", "PackerHelper_9", "ebg-aqap-banks-pab-opa", new Object[0]), DateTimeUtils.format(new Date(), "HHmmss"), 6);
        addFomatedField(sb, ResManager.loadKDString("请求方系统流水号。", "PackerHelper_10", "ebg-aqap-banks-pab-opa", new Object[0]), reqNo, 20);
        addFomatedField(sb, ResManager.loadKDString("返回码", "PackerHelper_11", "ebg-aqap-banks-pab-opa", new Object[0]), "", 6);
        // The zuID travels inside the 100-wide return-description field as "ZuID=<zuID>"; a longer
        // value is subject to formatLen's handling of over-width input.
        addFomatedField(sb, ResManager.loadKDString("返回描述", "PackerHelper_12", "ebg-aqap-banks-pab-opa", new Object[0]), "ZuID=" + zuID, 100);

        // Any nonzero pageNum marks a follow-up package; the count field below holds pageNum
        // itself, so it must fit in three digits.
        if (0 == pageNum) {
            addFomatedField(sb, ResManager.loadKDString("后续包标志", "PackerHelper_13", "ebg-aqap-banks-pab-opa", new Object[0]), "0", 1);
        } else {
            addFomatedField(sb, ResManager.loadKDString("后续包标志", "PackerHelper_13", "ebg-aqap-banks-pab-opa", new Object[0]), "1", 1);
        }
        addFomatedFieldNumber(sb, ResManager.loadKDString("请求次数", "PackerHelper_14", "ebg-aqap-banks-pab-opa", new Object[0]), String.valueOf(pageNum), 3);
        addFomatedField(sb, ResManager.loadKDString("签名标识", "PackerHelper_15", "ebg-aqap-banks-pab-opa", new Object[0]), "0", 1);
        addFomatedField(sb, ResManager.loadKDString("签名数据包格式。", "PackerHelper_16", "ebg-aqap-banks-pab-opa", new Object[0]), "1", 1);
        addFomatedField(sb, ResManager.loadKDString("签名算法", "PackerHelper_17", "ebg-aqap-banks-pab-opa", new Object[0]), "RSA-SHA1", 12);
        // These signature fields are fixed constants; the real signature length is appended after
        // the body by signData, not written here.
        addFomatedField(sb, ResManager.loadKDString("签名数据长度", "PackerHelper_18", "ebg-aqap-banks-pab-opa", new Object[0]), "0000000000", 10);
        addFomatedField(sb, ResManager.loadKDString("附件数目", "PackerHelper_19", "ebg-aqap-banks-pab-opa", new Object[0]), "0", 1);
        // The body is appended without padding; its size was declared in the length field above.
        sb.append(xmlStr);

        String signStr = sb.toString();
        // Header and body are signed together, so nothing may be appended to sb after this point.
        return signData(signStr, charSet);
    }

    /**
     * Produces beforeSignData + zero-filled six-character byte length of the signature +
     * signature, using the charset for both the bytes signed and the length count. Every failure,
     * including a missing certificate, an unknown charset or a signing error, is caught below and
     * rethrown as a service exception whose message carries the cause's message.
     */
    public static String signData(String beforeSignData, String charSet) {
        try {
            CertRepository certRepository = SpringContextUtil.getBean(CertRepository.class);
            // The certificate is looked up per bank version of the current request context under
            // the config key "plateForm_private_certInfo".
            CertInfo certInfo = certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(RequestContextUtils.getRequestContext().getBankVersionID(), "plateForm_private_certInfo");
            if (certInfo == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取证书失败，联系银企云管理员配置签名证书。", "PackerHelper_20", "ebg-aqap-banks-pab-opa", new Object[0]));//未获取到签名证书
            }

            //证书内容经AESCipherSecurity加密,获取后再解密
            CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
            // Decoding and decryption must run in this order: getCipherInfo Base64-decodes the
            // stored content, then the bytes are decrypted with the cert's custom ID, cipher
            // version and cert ID.
            byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(),
                    certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
            // 记录JDK版本信息
            String javaVersion = System.getProperty("java.version");
            logger.info("jdk版本：{}", javaVersion);
            //签名文件
            String signData = B2BICUtils.sign(
                    beforeSignData.getBytes(charSet),
                    charSet,
                    fileContent,
                    certInfo.getCertPassword()
            );

            //签名数据
            String signDataLength = String.valueOf(signData.getBytes(charSet).length);
            // The length counts signature bytes in charSet and is filled with '0' to six
            // characters.
            return beforeSignData + StringTool.fillChar(signDataLength, '0', 6, true) + signData;
        } catch (Exception ex) {
            // This also rewraps the null-certificate exception thrown above, so its text appears
            // after the signing-failure prefix.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名失败：%s。", "PackerHelper_24", "ebg-aqap-banks-pab-opa", new Object[0]), ex.getMessage()), ex);
        }
    }

    /**
     * 按照一定的格式向StringBuilder中追加内容
     *
     * @param sb
     * @param fieldName
     * @param fieldValue
     * @param fixLen
     */
    public static void addFomatedField(StringBuilder sb, String fieldName, String fieldValue, int fixLen) {
        // fieldName is used only in the error message if the charset is unsupported.
        final String formatedValue = formatLen4Normal(fieldName, fieldValue, fixLen);
        sb.append(formatedValue);
    }

    /**
     * 按照一定的格式向StringBuilder中追加内容
     *
     * @param sb
     * @param fieldName
     * @param fieldValue
     * @param fixLen
     */
    public static void addFomatedFieldNumber(StringBuilder sb, String fieldName, String fieldValue, int fixLen) {
        final String formatedValue = formatLen4Number(fieldName, fieldValue, fixLen);
        sb.append(formatedValue);
    }

    /**
     * 数字类型的字段，固定长度；左边补0
     *
     * @param fieldName
     * @param fieldValue
     * @param fixLen
     * @return
     */
    public static String formatLen4Number(String fieldName, String fieldValue, int fixLen) {
        try {
            // The flag true with '0' fill gives the left zero padding used for numeric fields such
            // as lengths and counts.
            return StringFormater.formatLen(fieldValue, fixLen, true, '0', RequestContextUtils.getCharset());
        } catch (UnsupportedEncodingException e) {
            // An unsupported request charset is reported with the failing field's label.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("格式化%1$s字段异常，请检查。%2$s", "PackerHelper_25", "ebg-aqap-banks-pab-opa", new Object[0]),
                    fieldName, e.getMessage()), e);
        }
    }

    /**
     * 非数字类型的字段，固定长度；非数字的字段右边补空格
     *
     * @param fieldName
     * @param fieldValue
     * @param fixLen
     * @return
     */
    public static String formatLen4Normal(String fieldName, String fieldValue, int fixLen) {
        try {
            // The flag false with ' ' fill gives right space padding for text fields; an empty
            // value becomes fixLen spaces.
            return StringFormater.formatLen(fieldValue, fixLen, false, ' ', RequestContextUtils.getCharset());
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("格式化%1$s字段异常，请检查。%2$s", "PackerHelper_25",
                    "ebg-aqap-banks-pab-opa", new Object[0]), fieldName, e.getMessage()), e);
        }
    }

    /**
     * 解析AESCipherSecurity密文并Base64解码证书内容
     *
     * @param data
     * @return
     */
    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        if (cipherInfo.getCipherVersion() == 0) {
            // Cipher version 0 uses the JDK decoder, which rejects any character outside the
            // Base64 alphabet, line breaks included, with IllegalArgumentException.
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            // Other versions use commons-codec, which skips characters outside the Base64 alphabet
            // instead of failing.
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }
}
