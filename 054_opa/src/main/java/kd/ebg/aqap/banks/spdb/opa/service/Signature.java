/*
 * Signs outgoing bodies and verifies bank replies by posting text to a separate signing server,
 * then scraping its reply with Check. comm4Sign and comm4ValidateSign set the content type and
 * length headers on a ConnectionFactory. commumication then opens a sign connection, stores it in
 * EBContext, writes the request, closes the output and reads the reply. send and recv use the
 * SSLConnection kept in the context when a proxy type is set, and plain stream I/O otherwise. One
 * shared instance is used, and sign is synchronized so signing calls run one at a time.
 */
package kd.ebg.aqap.banks.spdb.opa.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.opa.constants.Constants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 签名验证
 */
public class Signature {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(Signature.class);
    /**
     * Lazily created shared instance, assigned only inside the synchronized getInstance.
     */
    private static Signature sign = null;
    /**
     * 单例模式，所以把构造函数设置成private
     */
    private Signature() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized Signature getInstance() {
        if (sign == null) {
            sign = new Signature();
        }
        return sign;
    }

    /**
     * 签名
     *
     * @return 返回签名后的签名数据
     */
    public synchronized String sign(String srcSign) {
        String signed = comm4Sign(srcSign);
        log.info("签名响应报文：{}", signed);

        // An empty reply is rejected before any tag search is made.
        if (StringUtils.isEmpty(signed)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("获得银行响应'签名'数据为空,请检查'签名'过程是否正常.", "Signature_0",
                            "ebg-aqap-banks-spdb-opa", new Object[0]));
        }

        int resultStartIndex = Check.getSignIndex(signed, "<result>");
        int resultEndIndex = Check.getSignIndex(signed, "</result>");
        // Both tags are already known to exist, since Check throws otherwise. Success is judged by
        // the one character before </result>: for example, "<result>0</result>" passes and
        // "<result>1</result>" throws.
        if (-1 == resultStartIndex || '0' != signed.charAt(resultEndIndex - 1)) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("银行返回的<result>节点值不是0;签名失败.", "Signature_1",
                            "ebg-aqap-banks-spdb-opa", new Object[0]));
        }

        // Offset just past the opening tag, so the substring holds only the signature value.
        int signStart = Check.getSignIndex(signed, "<sign>") + "<sign>".length();
        int signEnd = Check.getSignIndex(signed, "</sign>");
        String msg = signed.substring(signStart, signEnd);
        // 去掉签名结果中的回车换行
        while (-1 != msg.indexOf("\r\n")) {
            // Only the two-character CRLF pair is removed; a lone \n or \r stays in the value.
            msg = msg.replaceFirst("\r\n", "");
        }
        return msg;
    }

    /**
     * 验证签名
     *
     * @return 返回验签后的报文体
     */
    public String validateSignedData(String signedData) {
        // Only the text inside <signature> is sent for verification, and missing tags throw with
        // the verify label.
        int signatureStartIndex = Check.getDecodeSignIndex(signedData, "<signature>");
        int signatureEndIndex = Check.getDecodeSignIndex(signedData, "</signature>");
        signedData = signedData.substring(signatureStartIndex + "<signature>".length(), signatureEndIndex);
        String deSignData = this.comm4ValidateSign(signedData);
        // Only null is caught here; an empty reply fails at the next tag lookup instead.
        if (null == deSignData) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("获得银行响应'验证签名'数据为空,请检查'验证签名'过程是否正常.", "Signature_2",
                            "ebg-aqap-banks-spdb-opa", new Object[0]));
        }
        int resultStartIndex = Check.getDecodeSignIndex(deSignData, "<result>");
        int resultEndIndex = Check.getDecodeSignIndex(deSignData, "</result>");
        if (-1 == resultStartIndex || '0' != deSignData.charAt(resultEndIndex - 1)) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("银行返回的<result>节点值不是0;签名失败.", "Signature_1",
                            "ebg-aqap-banks-spdb-opa", new Object[0]));
        }
        // The text inside <sic> is returned as the verified body.
        int sicStart = Check.getDecodeSignIndex(deSignData, "<sic>") + "<sic>".length();
        int sicEnd = Check.getDecodeSignIndex(deSignData, "</sic>");
        String sic = deSignData.substring(sicStart, sicEnd);
        log.info("验签响应报文体:" + sic);
        return sic;

    }

    /**
     * Content-Length comes from StringLength for the request charset, not from the char count. Any
     * failure is logged and rethrown as a service exception.
     */
    private String comm4Sign(String rqstStr) {
        try {
            String encoding = RequestContextUtils.getCharset();
            int totalLength = StringLength.getLength4DataWithEncoding(rqstStr, encoding);
            String length = "" + totalLength;
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            factory.setHttpHeader(Constants.CONTENT_TYPE, Constants.CONTENT_TYPE_SIGN);
            factory.setHttpHeader(Constants.CONTENT_LENGTH, length);
            return commumication(factory, rqstStr);
        } catch (Exception e) {
            log.error("签名过程发生异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Same steps as comm4Sign, differing only in the content type header set for verification.
     */
    private String comm4ValidateSign(String rqstStr) {
        try {
            String encoding = RequestContextUtils.getCharset();
            int totalLength = StringLength.getLength4DataWithEncoding(rqstStr, encoding);
            String length = "" + totalLength;
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            factory.setHttpHeader(Constants.CONTENT_TYPE, Constants.CONTENT_TYPE_VERIFY_SIGN);
            factory.setHttpHeader(Constants.CONTENT_LENGTH, length);
            return commumication(factory, rqstStr);
        } catch (Exception e) {
            log.error("验证签名过程发生异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    /**
     * The output stream is closed before the input is read. The open, send, receive order is
     * needed because send and recv look up the connection that openConnection stored in the
     * context.
     */
    private String commumication(ConnectionFactory factory, String rqstStr) {
        try {
            IConnection conn = factory.createSignConnection(); /* 生成connection对象 */
            openConnection(conn); /* 向服务器端发起连接请求 */
            OutputStream os = conn.getOutputStream();
            try {
                send(os, rqstStr, "1");
            } finally {
                IOUtils.closeOutputStreamQuietly(os);
            }
            InputStream is = conn.getInputStream();
            try {
                return recv(is, "1");
            } finally {
                IOUtils.closeInputStreamQuietly(is);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public void openConnection(IConnection connection) {
        try {
            // The connection is stored before it is opened, so that send and recv on the proxy
            // path can fetch this same connection.
            EBContext.getContext().setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("打开连接异常：%s", "Signature_5", "ebg-aqap-banks-spdb-opa",
                            new Object[0]), e.getMessage()), e);
        }
    }

    public boolean isSSLProxyConnection() {
        // A non-null proxy type selects the SSLConnection path in send and recv.
        return EBContext.getContext().getProxyType() != null;
    }

    public void send(OutputStream outputStream, String requestStr, String bizSeqId) {
        if (isSSLProxyConnection()) {
            // The cast assumes that the connection stored by openConnection is an SSLConnection
            // whenever a proxy type is set.
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            IOUtils.sendFully(outputStream, requestStr);
        }
    }

    public String recv(InputStream inputStream, String bizSeqId) {
        String responseStr;
        if (isSSLProxyConnection()) {
            try {
                SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
                responseStr = connection.getResponse(inputStream);
            } catch (Exception e) {
                if (StringUtils.isEmpty(e.getMessage())) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取输入流异常", "Signature_4",
                            "ebg-aqap-banks-spdb-opa", new Object[0]), e);
                }
                if (e instanceof EBServiceException) {
                    throw EBExceiptionUtil.serviceException(e.getMessage(), ((EBServiceException) e).getErrorCode(),
                            e);
                }
                throw EBExceiptionUtil.serviceException(e.getMessage(), e);
            }
        } else {
            responseStr = IOUtils.readFully(inputStream);
        }
        return responseStr;
    }

}
