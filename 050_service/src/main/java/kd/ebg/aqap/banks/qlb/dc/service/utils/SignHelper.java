/*
 * Signs a message through a remote signing connection and pulls the signature out of the reply.
 * sign strips line breaks, then doSign encodes the text as GBK to size the HTTP headers, opens a
 * sign connection from the connection factory, sends the message and reads the reply.
 * getSignedData then requires a <result> value of 0 and returns the text inside <sign>. Failures
 * at each of these steps surface as an EBServiceException.
 */
package kd.ebg.aqap.banks.qlb.dc.service.utils;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class SignHelper extends AbstractImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(SignHelper.class);

    public String sign(String orgMsg) throws EBServiceException {
        // CRLF pairs are removed first so that no carriage return is left behind when lone
        // newlines are removed next.
        orgMsg = StringUtils.replace(orgMsg, "\r\n", "");
        orgMsg = StringUtils.replace(orgMsg, "\n", "");

        logger.info("\n签名原始内容:" + orgMsg);
        String signedData;
        try {
            String respMsg = doSign(orgMsg);

            signedData = getSignedData(respMsg);
        } catch (Exception e) {
            // Any failure from the call or the parsing is rewrapped with only its message, so the
            // original cause is dropped.
            throw new EBServiceException(String.format(ResManager.loadKDString("签名失败:%s。", "SignHelper_7", "ebg-aqap-banks-qlb-dc", new Object[0]), e.getMessage()));
        }

        logger.info("签名成功.");
        return signedData;
    }

    private String doSign(String signMsg) throws EBServiceException {
        try {
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            // The GBK bytes are used only to compute Content-Length, and both headers are set on
            // the factory before the connection is created from it.
            byte[] sendMsg = EncodingUtil.encode(signMsg, "GBK");
            factory.setHttpHeader("Content-Length", Integer.toString(sendMsg.length));
            factory.setHttpHeader("Content-Type", "INFOSEC_SIGN/1.0");
            IConnection conn = factory.createSignConnection();
            conn.openConnection();
            try (OutputStream outputStream = conn.getOutputStream()) {
                send(outputStream, signMsg);
                try (InputStream inputStream = conn.getInputStream()) {
                    return recv(inputStream);
                }
            }
        } catch (Throwable e) {
            // Throwable is caught so that even errors reach callers as service exceptions.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String getSignedData(String plainText) throws EBServiceException {
        logger.info("准备解析返回的节点<sign>数据.");
        String signData = "";
        try {
            if (StringUtils.isEmpty(plainText)) {
                logger.error("签名失败, 签名时银行返回报文为空.");
                throw new EBServiceException(ResManager.loadKDString("签名失败, 签名时银行返回报文为空.", "SignHelper_1", "ebg-aqap-banks-qlb-dc", new Object[0]));
            }

            int beginIdx = plainText.indexOf("<result>");
            int endIdx = plainText.indexOf("</result>");

            if ((-1 == beginIdx) || (-1 == endIdx)) {
                logger.error("签名失败, 签名返回报文中不包含<result></result>节点");
                throw new EBServiceException(ResManager.loadKDString("签名失败, 签名返回报文中不包含<result></result>节点", "SignHelper_2", "ebg-aqap-banks-qlb-dc"
                        , new Object[0]));
            }

            // The start offset skips the tag name plus its two angle brackets. For
            // "<result>0</result>", beginIdx is 0, the start is 8 and endIdx is 9, which gives
            // "0". If the closing tag comes before the opening one, substring throws and the
            // generic catch below wraps it.
            String result = plainText.substring(beginIdx + "result".length() + 2, endIdx);
            if (!"0".equals(result)) {
                logger.error("签名失败, <result>返回值：" + result);
                throw new EBServiceException(String.format(ResManager.loadKDString("签名失败, <result>返回值：%s", "SignHelper_8", "ebg-aqap-banks-qlb-dc", new Object[0])
                        , result));
            }

            beginIdx = plainText.indexOf("<sign>");
            endIdx = plainText.indexOf("</sign>");

            if ((-1 == beginIdx) || (-1 == endIdx)) {
                logger.error("签名失败, 签名放回报文中不包含<sign></sign>节点");
                throw new EBServiceException(ResManager.loadKDString("签名失败, 签名放回报文中不包含<sign></sign>节点", "SignHelper_4", "ebg-aqap-banks-qlb-dc", new Object[0]));
            }

            // This uses the same offset rule as <result>: "sign" plus two brackets skips the
            // six-character opening tag.
            signData = plainText.substring(beginIdx + "sign".length() + 2, endIdx);
        } catch (EBServiceException signEx) {
            // The exception is rethrown as is so the specific messages above are not rewrapped by
            // the generic handler.
            throw signEx;
        } catch (Exception e) {
            logger.error("签名失败, 解析签名报文异常:" + e.getMessage());
            throw new EBServiceException(String.format(ResManager.loadKDString("签名失败, 解析签名报文异常:%s", "SignHelper_9", "ebg-aqap-banks-qlb-dc", new Object[0]), e.getMessage()));
        }

        // An empty <sign></sign> element passes the tag checks, so emptiness has to be checked
        // separately.
        if (StringUtils.isEmpty(signData)) {
            logger.error("签名失败, 签名时银行返回 签名数据<sign>为空.");
            throw new EBServiceException(ResManager.loadKDString("签名失败, 签名时银行返回 签名数据<sign>为空.", "SignHelper_6", "ebg-aqap-banks-qlb-dc", new Object[0]));
        }
        logger.info("签名成功.");
        return signData;
    }

}
