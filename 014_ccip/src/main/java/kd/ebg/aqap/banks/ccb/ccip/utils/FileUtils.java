/*
 * Builds a bank batch-payment text file from a list of payments, uploads it through the
 * front-proxy connection as XML, and returns the file message from the bank's reply.
 * getFileInfoNodes packs the rows with packFileContent and stamps them with getMD5 and a file
 * name. uploadFile then chains packUplaodFileXML, sendAndRecvMsg and parseUplaodFileXML in that
 * order. The reply is checked twice: parseHeader reads the XML header code, then the Base64
 * bankMsg body carries a pipe-separated status whose first field must be SUCCESS.
 */
package kd.ebg.aqap.banks.ccb.ccip.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.common.FileInfoNode;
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

public class FileUtils extends AbstractImpl{

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FileUtils.class);

    /**
     * Column delimiter for the packed file; every header and data cell is followed by it,
     * including the last cell of a row.
     */
    public static String SEPARATOR = "|";

    /**
     * Business type written into the request header by packUplaodFileXML.
     */
    private static String uploadFile = "upload";

    private static String LINESEPARTOR = "\n";

    /**
     * A null or empty list returns a node with no content, MD5 or file name set. The file name
     * comes from the first payment's batch sequence ID plus ".txt", so all payments are expected
     * to share one batch.
     */
    public FileInfoNode getFileInfoNodes(List<PaymentInfo> infos){
        FileInfoNode node = new FileInfoNode();
        if(null != infos && infos.size() > 0 ){
           String content = packFileContent(infos);
           node.setFileContent(content);
            try {
                // The digest is taken over the GBK bytes of the content; if GBK is unsupported the
                // error is only logged and the node keeps no MD5.
                String md5 = getMD5(content,"GBK");
                logger.info("建行文件md5={}",md5);
                node.setMd5(md5);
            } catch (UnsupportedEncodingException e) {
               logger.error("字符集转换失败",e);
            }
           node.setFileName(infos.get(0).getBankBatchSeqID() + ".txt");
        }
        return node;
    }

    /**
     * Any failure while packing, sending or parsing is rethrown as a service exception.
     */
    public String uploadFile(String bizSeqId,FileInfoNode fileInfoNode){
        try {
            String rqstStr = packUplaodFileXML(fileInfoNode);
            String rspStr = sendAndRecvMsg(rqstStr,bizSeqId);
            return parseUplaodFileXML(rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Nine localized column titles, in the same order as the nine cells written per payment row in
     * packFileContent.
     */
    private static String[] headStr = new String[9];

    static{
        headStr[0] = ResManager.loadKDString("序号（必填）","FileUtils_0",
                "ebg-aqap-banks-ccb-ccip",new Object[0]);
        headStr[1] = ResManager.loadKDString("账号（必填）","FileUtils_1",
                "ebg-aqap-banks-ccb-ccip",new Object[0]);
        headStr[2] = ResManager.loadKDString("户名（必填）","FileUtils_2",
                "ebg-aqap-banks-ccb-ccip",new Object[0]);
        headStr[3] = ResManager.loadKDString("金额（必填）","FileUtils_3",
                "ebg-aqap-banks-ccb-ccip",new Object[0]);
        headStr[4] = ResManager.loadKDString("跨行标志（必填，建行填“0”，他行填“1”）","FileUtils_4",
                "ebg-aqap-banks-ccb-ccip",new Object[0]);
        headStr[5] = ResManager.loadKDString("人民银行联行号（跨行业务必填）。","FileUtils_5",
                "ebg-aqap-banks-ccb-ccip",new Object[0]);
        headStr[6] = ResManager.loadKDString("多方协议号（跨行代扣必填）","FileUtils_6",
                "ebg-aqap-banks-ccb-ccip",new Object[0]);
        headStr[7] = ResManager.loadKDString("摘要（选填，显示在账户流水明细中）","FileUtils_7",
                "ebg-aqap-banks-ccb-ccip",new Object[0]);
        headStr[8] = ResManager.loadKDString("备注（选填，显示在处理结果中供业务发起人参考）。","FileUtils_8",
                "ebg-aqap-banks-ccb-ccip",new Object[0]);
    }

    /**
     * Requires a non-empty list: with no payments size is -1 and infos.get(-1) throws. The loop
     * writes every row except the last with a trailing newline, then the last row is written
     * without one. For example, two payments give size 1, so the loop writes row 0 plus a newline
     * and row 1 closes the text with no newline.
     */
    public String packFileContent(List<PaymentInfo> infos) {
        int size = infos.size() - 1;
        StringBuilder sb = new StringBuilder();
        sb.append(headStr[0]).append(SEPARATOR);
        sb.append(headStr[1]).append(SEPARATOR);
        sb.append(headStr[2]).append(SEPARATOR);
        sb.append(headStr[3]).append(SEPARATOR);
        sb.append(headStr[4]).append(SEPARATOR);
        sb.append(headStr[5]).append(SEPARATOR);
        sb.append(headStr[6]).append(SEPARATOR);
        sb.append(headStr[7]).append(SEPARATOR);
        sb.append(headStr[8]).append(SEPARATOR).append(LINESEPARTOR);

        for (int i = 0; i < size; i++) {
            sb.append(infos.get(i).getBankSerialNo()).append(SEPARATOR);  //序号
            sb.append(infos.get(i).getIncomeAccNo()).append(SEPARATOR);   //收款人账号
            sb.append(infos.get(i).getIncomeAccName()).append(SEPARATOR);  //收款人账户名
            sb.append(infos.get(i).getAmount()).append(SEPARATOR);         //金额
            // Cross-bank flag cell: same bank writes 0, another bank writes 1.
            sb.append((infos.get(i).getSameBank()) == true ? 0 : 1).append(SEPARATOR);
            // Same-bank rows leave both the clearing-number and multi-party-protocol cells empty;
            // cross-bank rows fill only the clearing number (CNAPS).
            if ((infos.get(i).getSameBank())) {
                sb.append("").append(SEPARATOR);
                sb.append("").append(SEPARATOR);
            } else {
                sb.append(infos.get(i).getIncomeCnaps()).append(SEPARATOR);   //联行号
                sb.append("").append(SEPARATOR);                                    //多方协议号
            }
            // The explanation fills both the summary column and the remark column.
            sb.append(infos.get(i).getExplanation()).append(SEPARATOR);     //用途
            sb.append(infos.get(i).getExplanation()).append(SEPARATOR);      //备注
            sb.append(LINESEPARTOR);
        }
        sb.append(infos.get(size).getBankSerialNo()).append(SEPARATOR);  //序号
        sb.append(infos.get(size).getIncomeAccNo()).append(SEPARATOR);   //收款人账号
        sb.append(infos.get(size).getIncomeAccName()).append(SEPARATOR);  //收款人账户名
        sb.append(infos.get(size).getAmount()).append(SEPARATOR);         //金额
        sb.append((infos.get(size).getSameBank()) == true ? 0 : 1).append(SEPARATOR);
        if ((infos.get(size).getSameBank())) {
            sb.append("").append(SEPARATOR);
            sb.append("").append(SEPARATOR);
        } else {
            sb.append(infos.get(size).getIncomeCnaps()).append(SEPARATOR);   //联行号
            sb.append("").append(SEPARATOR);                                    //多方协议号
        }
        sb.append(infos.get(size).getExplanation()).append(SEPARATOR);     //用途
        sb.append(infos.get(size).getExplanation()).append(SEPARATOR);      //备注
        return sb.toString();
    }

    /**
     * Returns null for empty input. Otherwise the 16 digest bytes are written as two uppercase hex
     * digits each, then the whole 32-character string is lowercased. If MD5 is unavailable the
     * builder stays empty and an empty string is returned.
     */
    public String getMD5(String s, String encoding) throws UnsupportedEncodingException {
        if (StringUtils.isEmpty(s)){
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
        if (null != md5){
            md5.update(s.getBytes(encoding));
        }
        StringBuilder sb = new StringBuilder();
        if (null != md5){
            for (byte b: md5.digest()
            ) {
                sb.append(String.format("%02X",b));
            }
        }
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * The request carries an empty bankMsg plus the file name and raw file content, serialized in
     * the context charset.
     */
    public String packUplaodFileXML(FileInfoNode fileInfoNode){
        Element simulator = JDomUtils.createRoot( "frontProxyRequst"); 
        Element head = createHead(uploadFile);
        JDomUtils.addChild(simulator, head);
        Element body = JDomUtils.addChild(simulator, "body");
        JDomUtils.addChild(body, "bankMsg","");
        JDomUtils.addChild(body, "fileName",fileInfoNode.getFileName());
        JDomUtils.addChild(body, "bankFile",fileInfoNode.getFileContent());
        return JDomUtils.root2String(simulator, EBContext.getContext().getCharsetName());
    }

    /**
     * Each call draws a fresh sequence number, so two headers built this way never share a
     * sequence unless the caller passes one in.
     */
    public static Element createHead(String bizType) {
        //生成流水号
        return createHead(bizType, Sequence.genSequence());
    }

    public static Element createHead(String bizType, String seqno)  {
        Element head = new Element("header");
        JDomUtils.addChild(head, "sequence", seqno);
        JDomUtils.addChild(head, "type", bizType);
        return head;
    }

    public String sendAndRecvMsg(String rqstStr, String bizSeqId){
        String rspStr = "";
        // In unit-test mode no connection is opened and a fixed successful reply is returned.
        boolean isTest = EBContext.getContext().isUnitTest();
        if (isTest) {
            return "<ROOT><header><returnCode>00</returnCode><returnMsg></returnMsg></header><body><bankMsg>U1VDQ0VTU3xFUlJPUnwwMHxURVNU</bankMsg></body></ROOT>";
        }
        try {
            ConnectionFactory connectionFactory = getConnectionFactory();
            IConnection conn =
                    getFrontProxyConnection(connectionFactory);
            openConnection(conn);
            // Both streams are closed by try-with-resources; the request is fully sent before the
            // response stream is read.
            try (OutputStream os = getOutputStream(conn)) {
                send(os, rqstStr);
                try (InputStream is = getInputStream(conn)) {
                    rspStr = recv(is);
                }
            }

        }catch (Exception e){
              throw EBExceiptionUtil.serviceException(e);
        }
        return rspStr;
    }

    public String parseUplaodFileXML(String rspStr){
        Element root = JDomUtils.string2Root( rspStr,
                EBContext.getContext().getCharsetName());
        BankResponse rsp = parseHeader(root);
        // Only the header code 0001 is treated as an upload error here; any other code falls
        // through to the bankMsg check.
        if("0001".equalsIgnoreCase(rsp.getResponseCode())){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件上传异常 ,%1$s %2$s","FileUtils_13",
                    "ebg-aqap-banks-ccb-ccip",new Object[0]),
                    rsp.getResponseCode(),rsp.getResponseMessage()));
        }

        Element body = JDomUtils.getChildElementNotNull(root, "body");
        String bankMsg = null;
        try {
            // bankMsg is Base64-decoded and the bytes are read in the context charset, the same
            // charset used for the whole XML reply.
            byte[] content = Base64.decodeBase64(JDomUtils.getChildText(body, "bankMsg"));
            bankMsg = new String(content, EBContext.getContext().getCharsetName());
        } catch (UnsupportedEncodingException e) {
           throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析银行响应内容节点bankMsg发生异常。","FileUtils_10",
                   "ebg-aqap-banks-ccb-ccip",new Object[0]),e);
        }
        // bankMsg must hold at least four pipe-separated fields: status flag, error code, error
        // message and file message. Fewer fields make the index reads below throw.
        String[] strs = StringUtils.split(bankMsg, "|");
        String flag = strs[0];
        String errorCodeString = strs[1];
        String errorMsg = strs[2];
        String fileMsg = strs[3];
        // The flag is compared case-insensitively; anything but SUCCESS raises an error carrying
        // the bank's code and message.
        if(!"SUCCESS".equalsIgnoreCase(flag)){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件上传失败 ,%1$s %2$s","FileUtils_14",
                    "ebg-aqap-banks-ccb-ccip",new Object[0]),errorCodeString,errorMsg));
        }
        return fileMsg;
    }

    public static BankResponse parseHeader(Element root){
        // The header element and its returnCode are required and fail if missing, while a missing
        // returnMsg becomes blank.
        Element Head = JDomUtils.getChildElementNotNull(root, "header");
        String IBSReturnCode = JDomUtils.getChildTextNotNull(Head, "returnCode", ResManager.loadKDString("响应码","FileUtils_12",
                "ebg-aqap-banks-ccb-ccip",new Object[0]));
        String IBSReturnMsg = JDomUtils.getChildTextNullAsBlank(Head, "returnMsg");
        BankResponse response = new BankResponse();
        response.setResponseCode(IBSReturnCode);
        response.setResponseMessage(IBSReturnMsg);
        return response;
    }

}
