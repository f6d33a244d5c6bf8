/*
 * Sends one local file to the bank's file service over plain HTTP and returns the file id the bank
 * assigns. uploadFile reads the port and host from the current login's bank parameters and posts
 * the whole file in one request. It then parses the reply with the same FOX parser the online
 * messages use, checking sign-on before the FILEUPLOADRS status. A missing port, a missing
 * FILEUPLOADRS or a non-zero status code throws a service exception, and network or HTTP failures
 * come out as the Exception the method declares.
 */
package kd.ebg.aqap.banks.cib.dc.utils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.CIBDCMetaDataImpl;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * Uploads a payroll file to the front machine's file service: the login's host on the file port
 * (fileport), POST /online/FOXFileUpload?FILENAME=..., the file's bytes as body. The answer is a
 * FOX message FILEUPLOADRS with STATUS and FILEID.
 */
public class FileUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FileUtil.class);
    /**
     * The class holds no state besides the logger, so one shared instance serves every caller.
     */
    private static final FileUtil INSTANCE = new FileUtil();

    public static FileUtil getInstance() {
        return INSTANCE;
    }

    public String uploadFile(File file) throws Exception {
        String port = RequestContextUtils.getBankParameterValue(CIBDCMetaDataImpl.FILEPORT);
        // An empty port fails before any connection is opened.
        if (StringUtils.isEmpty(port)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未配置文件传输端口号。", "FileUtil_0", "ebg-aqap-banks-cib-dc", new Object[0]));
        }
        String host = RequestContextUtils.getBankParameterValue("ip");
        // The file name is URL-encoded as UTF-8 so spaces and non-ASCII characters survive the
        // query string. The port is trimmed and the host is used as stored.
        URL url = new URL("http://" + host + ":" + port.trim() + "/online/FOXFileUpload?FILENAME=" + URLEncoder.encode(file.getName(), "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Timeouts are in milliseconds: 30 s to connect and 60 s to read the answer.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = conn.getOutputStream()) {
            // The whole file is read into memory and written in one go. Closing the stream ends
            // the request body.
            out.write(Files.readAllBytes(file.toPath()));
        }
        String answer;
        // HttpURLConnection.getInputStream throws IOException on HTTP error statuses, so only a
        // successful response reaches the parser.
        try (InputStream in = conn.getInputStream()) {
            answer = new String(in.readAllBytes(), Charset.forName(RequestContextUtils.getCharset()));
        } finally {
            // disconnect runs even when reading the answer fails.
            conn.disconnect();
        }
        logger.info("兴业银行文件上传返回：" + answer);
        Element root = CIB_DC_Parser.parseString2Root(answer);
        CIB_DC_Parser.checkSignOn(root);
        Element rs = root.getChild("FILEUPLOADRS");
        if (rs == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("文件上传返回报文缺少FILEUPLOADRS。", "FileUtil_1", "ebg-aqap-banks-cib-dc", new Object[0]));
        }
        Element status = rs.getChild("STATUS");
        // A missing STATUS gives a null code, which fails the check below with an empty message.
        String code = status == null ? null : status.getChildTextTrim("CODE");
        // Example: CODE "0" goes on to return FILEID. An absent CODE or any other value throws,
        // with the code and message formatted into the text.
        if (!"0".equals(code)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件上传失败：%1$s %2$s。", "FileUtil_2", "ebg-aqap-banks-cib-dc", new Object[0]),
                    code, status == null ? "" : status.getChildTextTrim("MESSAGE")));
        }
        // Returns null when the reply has no FILEID element.
        return rs.getChildTextTrim("FILEID");
    }
}
