package kd.ebg.aqap.banks.icbc.cmp.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.IcbcCmpMetaDataImpl;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Packs the messages of the ICBC cash-management front (NC): the CMS/eb/pub root of every
 * request, the signature of an instruction by the front's signing service, and the form fields
 * (Version, TransCode, BankCode, GroupCIS, ID, PackageID, Cert, zipFlag, reqData) that carry the
 * request to the exchange servlet.
 */
public class ICBC_CMP_Packer {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ICBC_CMP_Packer.class);

    /** ICBC's bank code in the pub element. */
    public static final String BANK_CODE = "102";

    /** Running parameter holding the packet id (fSeqno) of the message being built. */
    public static final String PACKAGE_ID_KEY = "icbcPackgeID";

    public static final String DEFAULT_VERSION = "0.0.1.0";

    /** Content type the signing service of the front answers to. */
    public static final String SIGN_CONTENT_TYPE = "INFOSEC_SIGN/1.0";

    /**
     * Root of a query: a new packet id is made for it.
     */
    public static Element createICBCCMPRoot(String transCode) {
        return createICBCCMPRootForPay(transCode, Sequence.gen18Sequence());
    }

    /**
     * Root of an instruction: the packet id is the given batch sequence id, so that the status
     * query can name it (QryfSeqno).
     */
    public static Element createICBCCMPRootForPay(String transCode, String packageID) {
        RequestContextUtils.setRunningParam(PACKAGE_ID_KEY, packageID);
        LocalDateTime now = LocalDateTime.now();
        Element root = JDomUtils.createRoot("CMS");
        Element eb = JDomUtils.addChild(root, "eb");
        Element pub = JDomUtils.addChild(eb, "pub");
        JDomUtils.addChild(pub, "TransCode", transCode);
        JDomUtils.addChild(pub, "CIS", getGroupCIS());
        JDomUtils.addChild(pub, "BankCode", BANK_CODE);
        JDomUtils.addChild(pub, "ID", getCertID());
        JDomUtils.addChild(pub, "TranDate", now.format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(pub, "TranTime", now.format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        JDomUtils.addChild(pub, "fSeqno", packageID);
        return root;
    }

    public static String createMessageWithHead(String reqMsg, String transCode) {
        return createMessageWithHead(reqMsg, transCode, DEFAULT_VERSION);
    }

    /**
     * A query in the form the exchange servlet reads: unsigned XML in reqData, no certificate.
     */
    public static String createMessageWithHead(String reqMsg, String transCode, String version) {
        String packageID = RequestContextUtils.getRunningParam(PACKAGE_ID_KEY);
        return formFields(reqMsg, transCode, version, -1, packageID);
    }

    /**
     * An instruction (or an instruction's query): reqData is the signed data (or plain XML for a
     * query), zipFlag 1 when the records travel compressed.
     */
    public static String createMessageWithHeadForPay(String reqMsg, String transCode, String version, int zipFlag,
                                                     String packageID) {
        return formFields(reqMsg, transCode, version, zipFlag, packageID);
    }

    private static String formFields(String reqMsg, String transCode, String version, int zipFlag, String packageID) {
        String charset = charset();
        StringBuilder sb = new StringBuilder(reqMsg.length() + 256);
        field(sb, "Version", version, charset);
        field(sb, "TransCode", transCode, charset);
        field(sb, "BankCode", BANK_CODE, charset);
        field(sb, "GroupCIS", getGroupCIS(), charset);
        field(sb, "ID", getCertID(), charset);
        field(sb, "PackageID", packageID, charset);
        field(sb, "Cert", "", charset);
        if (zipFlag >= 0) {
            field(sb, "zipFlag", String.valueOf(zipFlag), charset);
        }
        field(sb, "reqData", reqMsg, charset);
        return sb.toString();
    }

    private static void field(StringBuilder sb, String name, String value, String charset) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        try {
            sb.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, charset));
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Has the front's signing service (the bank login's sign port) sign the message and returns
     * the signed data, Base64 text that holds the message and its signature.
     */
    public static String sign(String msg) {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        factory.setHttpHeader("Content-Type", SIGN_CONTENT_TYPE);
        IConnection conn = factory.createSignConnection();
        String rsp;
        try {
            conn.openConnection();
            OutputStream os = conn.getOutputStream();
            IOUtils.sendFully(os, msg);
            IOUtils.closeOutputStreamQuietly(os);
            InputStream is = conn.getInputStream();
            rsp = IOUtils.readFully(is);
            IOUtils.closeInputStreamQuietly(is);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            conn.close();
        }
        String signed = between(rsp, "<sign>", "</sign>");
        if (StrUtil.isEmpty(signed)) {
            String result = between(rsp, "<result>", "</result>");
            logger.error("签名失败，签名服务返回：" + rsp);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("报文签名失败，签名服务返回码：%s。",
                    "ICBC_CMP_Packer_0", "ebg-aqap-banks-icbc-cmp"), result == null ? rsp : result));
        }
        return signed.trim();
    }

    static String between(String text, String start, String end) {
        if (text == null) {
            return null;
        }
        int s = text.indexOf(start);
        if (s < 0) {
            return null;
        }
        int e = text.indexOf(end, s + start.length());
        if (e < 0) {
            return null;
        }
        return text.substring(s + start.length(), e);
    }

    public static String getGroupCIS() {
        return StrUtil.trim(RequestContextUtils.getBankParameterValue(IcbcCmpMetaDataImpl.USER_ID));
    }

    public static String getCertID() {
        String id = RequestContextUtils.getBankParameterValue(IcbcCmpMetaDataImpl.AUTH_NO);
        return id == null ? "" : id.trim();
    }

    private static String charset() {
        EBContext context = EBContext.getContext();
        String charset = context == null ? null : context.getCharsetName();
        return StrUtil.isEmpty(charset) ? "GBK" : charset;
    }
}
