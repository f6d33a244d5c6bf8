/*
 * Builds a payment batch file and uploads it through the front proxy. getFileInfoNodes turns the
 * payment list into one delimited text body, its MD5 and a file name. uploadFile wraps that body
 * in a frontProxyRequst XML, sends it over a new proxy connection via sendAndRecvMsg, and parses
 * the reply with parseUplaodFileXML. The MD5 stored on the node is what
 * CommonPacker.packFileEntity writes into Msg_Smy.
 */
package kd.ebg.aqap.banks.cexim.dc.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.apache.commons.codec.binary.Base64;
import org.jdom2.Element;

public class FileUtils extends AbstractImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FileUtils.class);
    /**
     * Column delimiter inside a row; each row ends with LINESEPARTOR.
     */
    public static String SEPARATOR = "|@|";
    private static String uploadFile = "upload";
    public static String LINESEPARTOR = "\n";// 行分隔符


    /**
     * A null or empty list returns a node with nothing set. The MD5 is taken over the GBK bytes of
     * the content; if that encoding fails, the error is only logged and md5 stays unset. The name
     * is the first payment's batch sequence plus ".txt", so B001 gives B001.txt.
     */
    public FileInfoNode getFileInfoNodes(List<PaymentInfo> infos) {
        FileInfoNode node = new FileInfoNode();
        //将汇总的预派发信息设置上去
        if (null != infos && infos.size() > 0) {
            String content = packFileContent(infos);
            node.setFileContent(content);
            try {
                String md5 = getMD5(content, "GBK");
                logger.info("进出口银行文件md5={}", md5);
                node.setMd5(md5);
            } catch (UnsupportedEncodingException e) {
                logger.error("字符集转换失败", e);
            }
            node.setFileName(infos.get(0).getBankBatchSeqID() + CeximDcConstants.FILE_END_NAME);
        }

        return node;
    }

    /**
     * Any failure while packing, sending or parsing, including the upload errors the parser
     * throws, comes out as a service exception.
     */
    public String uploadFile(String bizSeqId, FileInfoNode fileInfoNode) {
        try {
            String rqstStr = this.packUplaodFileXML(fileInfoNode);
            String rspStr = this.sendAndRecvMsg(rqstStr, bizSeqId);
            return this.parseUplaodFileXML(rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Each payment becomes one line: detail sequence, payee account and name, six empty columns,
     * 01 for same bank or 02 otherwise, amount, then empty columns, explanation and an empty
     * message column. A same-bank payment of 100.00 starts
     * D1|@|ACC|@|NAME|@||@||@||@||@||@||@|01|@|100.00. A null text value is appended as the word
     * null.
     */
    public String packFileContent(List<PaymentInfo> infos) {
        int size = infos.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            //交易流水号
            sb.append(infos.get(i).getDetailSeqId());
            sb.append(SEPARATOR);
            //收款人账号
            sb.append(infos.get(i).getIncomeAccNo());
            sb.append(SEPARATOR);
            //收款人户名
            sb.append(infos.get(i).getIncomeAccName());
            sb.append(SEPARATOR);
            //收款人开户行行号
            sb.append(SEPARATOR);
            //收款人资金往来行行号
            sb.append(SEPARATOR);
            //收款人开户行行名
            sb.append(SEPARATOR);
            //收款人资金往来行行名
            sb.append(SEPARATOR);
            //收款人所有者标识
            sb.append(SEPARATOR);
            //收款人身份证明类型
            sb.append(SEPARATOR);
            //是否同行 01同行,02 跨行
            sb.append(infos.get(i).is2SameBank() ? "01" : "02");
            sb.append(SEPARATOR);
            //付款金额
            sb.append(infos.get(i).getAmount().toString());
            // These 42 separators close the amount column and leave 41 empty columns before the
            // explanation.
            appends(sb, 42, SEPARATOR);
            //交易用途
            sb.append(infos.get(i).getExplanation());
            sb.append(SEPARATOR);
            //汇款留言
            sb.append(SEPARATOR);

            sb.append(LINESEPARTOR);
        }
        String requestStr = sb.toString();
        return requestStr;
    }

    private void appends(StringBuilder sb, int size, String val) {
        for (int i = 0; i < size; i++) {
            sb.append(val);
        }
    }

    /**
     * Returns null for empty input and an empty string if MD5 is unavailable. Otherwise each of
     * the 16 digest bytes becomes two hex digits, giving 32 lowercase characters; the digest of
     * "abc" starts 900150983cd24fb0.
     */
    public String getMD5(String s, String encoding) throws UnsupportedEncodingException {
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        MessageDigest MD5 = null;
        try {
            MD5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ignored) {
        }
        if (MD5 != null) {
            MD5.update(s.getBytes(encoding));
        }
        StringBuilder sb = new StringBuilder();
        if (MD5 != null) {
            for (byte b : MD5.digest()) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * The header type is "upload" with a new sequence. bankMsg stays empty, and the file text goes
     * into bankFile as plain element text, not Base64, serialized in the context charset.
     */
    public String packUplaodFileXML(FileInfoNode fileInfoNode) {
        Element simulator = JDomUtils.createRoot("frontProxyRequst");
        Element head = createHead(uploadFile);
        JDomUtils.addChild(simulator, head);
        Element body = JDomUtils.addChild(simulator, "body");
        JDomUtils.addChild(body, "bankMsg", "");
        JDomUtils.addChild(body, "fileName", fileInfoNode.getFileName());
        JDomUtils.addChild(body, "bankFile", fileInfoNode.getFileContent());
        return JDomUtils.root2String(simulator, EBContext.getContext().getCharsetName());
    }

    public static Element createHead(final String bizType) {
        return createHead(bizType, Sequence.genSequence());
    }

    public static Element createHead(final String bizType, final String seqno) {
        Element head = new Element("header");
        JDomUtils.addChild(head, "sequence", seqno);
        JDomUtils.addChild(head, "type", bizType);
        return head;
    }

    /**
     * Opens a new front proxy connection on every call. Failures while connecting, sending or
     * receiving are rethrown as service exceptions.
     */
    public String sendAndRecvMsg(String rqstStr, String bizSeqId) {
        String rspStr = "";
        try {
            ConnectionFactory connectionFactory = this.getConnectionFactory();
            IConnection conn = this.getFrontProxyConnection(connectionFactory);
            this.openConnection(conn);
            // The reply is read while the output stream is still open, and both streams are closed
            // when their blocks exit.
            try (OutputStream os = this.getOutputStream(conn)) {
                this.send(os, rqstStr);
                try (final InputStream is = this.getInputStream(conn)) {
                    rspStr = this.recv(is);
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return rspStr;
    }

    /**
     * Only returnCode "0001" is rejected at header level; other codes go on to the body. The
     * decoded bankMsg must split on | into at least four parts: flag, error code, error message
     * and file message. SUCCESS|0|ok|F1 returns F1; any other flag throws with parts two and
     * three, and fewer parts end in an index error.
     */
    public String parseUplaodFileXML(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, EBContext.getContext().getCharsetName());
        BankResponse rsp = parseHeader(root);
        if ("0001".equalsIgnoreCase(rsp.getResponseCode()))
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString(
                            "文件上传异常 ,%1$s %2$s", "FileUtils_0", "ebg-aqap-banks-cexim-dc", new Object[0]), rsp.getResponseCode(),
                    rsp.getResponseMessage()
            ));
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        String bankMsgBase64 = JDomUtils.getChildText(body, "bankMsg");
        String bankMsg = null;
        byte[] content;
        try {
            content = Base64.decodeBase64(bankMsgBase64);
            bankMsg = new String(content, EBContext.getContext().getCharsetName());
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString(
                            "解析银行响应内容节点bankMsg发生异常", "FileUtils_1", "ebg-aqap-banks-cexim-dc", new Object[0]
                    ), e
            );
        }
        String[] strs = StringUtils.split(bankMsg, "|");
        String flag = strs[0];
        String errorCodeString = strs[1];
        String errorMsg = strs[2];
        String fileMsg = strs[3];
        if (!"SUCCESS".equalsIgnoreCase(flag)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString("文件上传失败 ,%1$s %2$s", "FileUtils_2", "ebg-aqap-banks-cexim-dc", new Object[0]),
                            errorCodeString, errorMsg
                    ));
        }
        return fileMsg;
    }

    /**
     * returnCode is read through the not-null accessor, labelled with the response-code text,
     * while a missing returnMsg is read as blank.
     */
    public static BankResponse parseHeader(final Element root) {
        Element Head = JDomUtils.getChildElementNotNull(root, "header");
        final String IBSReturnCode = JDomUtils.getChildTextNotNull(Head, "returnCode",
                ResManager.loadKDString("响应码", "FileUtils_3", "ebg-aqap-banks-cexim-dc", new Object[0]));
        final String IBSReturnMsg = JDomUtils.getChildTextNullAsBlank(Head, "returnMsg");
        final BankResponse response = new BankResponse();
        response.setResponseCode(IBSReturnCode);
        response.setResponseMessage(IBSReturnMsg);
        return response;
    }
}
