/*
 * Signs a message by sending it to a separate signing server and extracting the signature from the
 * reply. Each public sign call creates a fresh instance and runs four steps in a fixed order. It
 * wraps the original text in a GBK XML request, sends it over the connection from
 * createSignConnection, trims the raw reply, and parses the reply's msg_body. Any failure along
 * the way is raised as an EBServiceException.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.sign;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbcb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.nbcb.dc.service.DomHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.util.EncodingUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class SignService extends AbstractImpl {

    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(SignService.class);

    /**
     * When BankBusinessConfig.isSig() is false, no server is contacted and the four-character
     * string "null" is returned as the signed data.
     */
    public static String sign(Element opReq) throws EBServiceException {
        logger.info("---------签名开始----------");
        if (!BankBusinessConfig.isSig()) {
            return "null";
        }
        SignService signService = new SignService();
        String originData = signService.createSignReqMsg(opReq);
        String sidnedContent = signService.dosign(originData);
        String signedData = signService.getSignedData(sidnedContent);
        logger.info("---------签名完成----------");
        return signedData;
    }

    /**
     * Unlike the Element overload, this one does not consult BankBusinessConfig.isSig(), so it
     * always contacts the signing server.
     */
    public static String sign(String opReq) throws EBServiceException {
        logger.info("---------签名开始----------");
        SignService signService = new SignService();
        String originData = signService.createSignReqMsg(opReq);
        String sidnedContent = signService.dosign(originData);
        String signedData = signService.getSignedData(sidnedContent);
        logger.info("---------签名完成----------");
        return signedData;
    }

    /**
     * Trims the raw reply so that leading whitespace cannot defeat the startsWith("<?xml") check
     * in getSignedData. Any exception, including a null reply, is rethrown as a service exception
     * that keeps the cause.
     */
    private String dosign(String signMsg) throws EBServiceException {

        String sidnedContent = null;
        try {
            logger.info("签名请求报文:\n" + signMsg);
            sidnedContent = sendAndRcv4Sign(signMsg);
            logger.info("签名返回报文:" + sidnedContent);
            return sidnedContent.trim();
        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("签名服务器签名失败,原因:%1$s",
                            "SignService_6", "ebg-aqap-banks-nbcb-dc", new Object[0]),
                            ex.getMessage()), ex);
        }
    }

    /**
     * Serialises the element as GBK text so that the length computed in the next step matches the
     * encoding the request is declared and sent in.
     */
    private String createSignReqMsg(Element opReq) throws EBServiceException {
        String originData = DomHelper.element2StringPlain(opReq, "gbk"); //签名原文信息
        return createSignReqMsg(originData);
    }

    /**
     * Builds the request with msg_id 1005. origin_data_len holds the GBK byte count rather than
     * the character count, so "ab中" gives 4, not 3. The original text is embedded as-is between
     * the origin_data tags.
     */
    private String createSignReqMsg(String originData) throws EBServiceException {
        String requestMsg = "<?xml version=\"1.0\" encoding=\"gbk\" ?>\n<msg>\n"
                + "<msg_head>\n"
                + "<msg_type>0</msg_type>\n"
                + "<msg_id>1005</msg_id>\n"
                + "<msg_sn>0</msg_sn>\n"
                + "<version>1</version>\n"
                + "</msg_head>\n"
                + "<msg_body>\n"
                + "<origin_data_len>" + EncodingUtil.encode(originData, "gbk").length
                + "</origin_data_len>\n"
                + "<origin_data>" + originData + "</origin_data>\n"
                + "</msg_body>\n"
                + "</msg>";
        return requestMsg;
    }

    /**
     * Accepts a reply with or without an XML declaration. An error_no element fails the call
     * whatever its value, and only otherwise is signed_data read.
     */
    private String getSignedData(String sidnedContent) throws EBServiceException {
        logger.info("准备解析返回的节点<signed_data>数据.");
        // A reply without a declaration gets both the header and an opening msg tag prepended, so
        // it parses as a document rooted at msg.
        if (!sidnedContent.startsWith("<?xml")) {
            String add = "<?xml version=\"1.0\" encoding=\"gb2312\"?><msg>";
            logger.info("返回数据未包含<?xml 头指令,银企补充数据:" + add);
            sidnedContent = add + sidnedContent;
        }
        Element msg = JDomUtils.string2Root(sidnedContent, "GBK");
        Element msgBody = DomHelper.getChildElementNotNull(msg, "msg_body");
        String errorNo = DomHelper.getChildText(msgBody, "error_no");
        if (null != errorNo) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("签名失败, 签名返回错误号<error_no>:%1$s",
                            "SignService_7", "ebg-aqap-banks-nbcb-dc", new Object[0]),
                            errorNo));
        }
        String signedData = DomHelper.getChildTextNotNull(msgBody, "signed_data");
        if (signedData != null) {
            return signedData;
        } else {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("签名失败,返回数据中节点<signed_data>不存在",
                            "SignService_2", "ebg-aqap-banks-nbcb-dc", new Object[0]));
        }
    }

    /**
     * Writes the request in GBK and then reads the reply until end of stream, so it only returns
     * once the server closes its side.
     */
    private String sendAndRcv4Sign(String signMsg) throws EBServiceException {
        String rstContent;
        try {
            ConnectionFactory connectionFactory = getConnectionFactory();
            IConnection connection = connectionFactory.createSignConnection();
            connection.openConnection();
            try (OutputStream on = connection.getOutputStream();) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(on, "gbk"));
                writer.write(signMsg);
                logger.info("发送签名请求包{}", signMsg);
                logger.info("是网络代理吗{}", EBContext.getContext().getProxyType());
                // Without this flush the request could stay in the writer's buffer while the
                // reader waits for a reply.
                writer.flush();
                try (InputStream in = connection.getInputStream();) {
                    logger.info("接收签名请求");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "gbk"));
                    String line = null;
                    StringBuilder sb = new StringBuilder();
                    // readLine drops line terminators, so a multi-line reply is joined into one
                    // string with no separators.
                    while ((line = reader.readLine()) != null) {
                        logger.info("读取报文:" + line);
                        sb.append(line);
                    }
                    rstContent = sb.toString();
                }
            }
        } catch (Exception e) {
            // Failures are reported with the exception message only; the original exception is not
            // attached as the cause.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager
                            .loadKDString("签名过程中发生异常,原因:%1$s, 请检查。",
                                    "SignService_8", "ebg-aqap-banks-nbcb-dc", new Object[0]),
                            e.getMessage()));
        }

        return rstContent;
    }

}
