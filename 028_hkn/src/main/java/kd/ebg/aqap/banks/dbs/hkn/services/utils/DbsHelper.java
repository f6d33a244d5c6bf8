package kd.ebg.aqap.banks.dbs.hkn.services.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.hkn.BankBusinessConfig;
import kd.ebg.aqap.banks.dbs.hkn.services.DBS_DC_Packer;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Posts one PGP message to a path of the DBS API and returns the answer text. HTTPS (the bank
 * login's protocol by default) goes through DBS_DC_Packer.createConnection; a login set to HTTP
 * posts the same request in plain HTTP to the login's address.
 */
public class DbsHelper {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DbsHelper.class);

    private DbsHelper() {
    }

    public static String sendRequestAndReceive(String uri, String accNo, String body) {
        HttpURLConnection conn = null;
        try {
            conn = "HTTP".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("exchangeProtocol"))
                    ? plainConnection(uri, accNo) : DBS_DC_Packer.createConnection(uri, accNo);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String answer = is == null ? "" : new String(is.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) {
                logger.error("星展银行API返回HTTP状态" + status + ":" + answer);
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("星展银行API返回HTTP状态%1$s:%2$s", "DbsHelper_0", "ebg-aqap-banks-dbs-hkn"), status, answer));
            }
            return answer;
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("星展银行API通讯异常。", "DbsHelper_1", "ebg-aqap-banks-dbs-hkn"), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection plainConnection(String uri, String accNo) throws IOException {
        URL url = new URL("http", RequestContextUtils.getBankParameterValue("ip"),
                Integer.parseInt(RequestContextUtils.getBankParameterValue("exchangePort")), uri);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(Integer.parseInt(RequestContextUtils.getBankParameterValue("timeout")) * 60 * 1000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/plain");
        conn.setRequestProperty("x-api-key", BankBusinessConfig.getApiKeyId(accNo));
        conn.setRequestProperty("X-DBS-ORG_ID", BankBusinessConfig.getCompanyId(accNo));
        conn.connect();
        return conn;
    }
}
