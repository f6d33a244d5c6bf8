/*
 * Posts the given text as text/xml over HTTP to the proxy address held in the current request's
 * bank parameters and returns the reply. The reply is decoded in the request's charset.
 */
package kd.ebg.aqap.banks.dbs.dc.services.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * The proxy service that receives the bank's pushed payment statuses (front_proxy_ip and
 * frontProxy_Port of the bank login): an acknowledgement query goes there as XML over HTTP and the
 * proxy answers with the status it holds.
 */
public class FrontProxy {

    public String sendAndRecvMsg(String request) {
        String ip = RequestContextUtils.getBankParameterValue("front_proxy_ip");
        String port = RequestContextUtils.getBankParameterValue("frontProxy_Port");
        // Both settings are checked before any connection opens, and an empty one fails at once.
        if (StringUtils.isEmpty(ip) || StringUtils.isEmpty(port)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未配置金蝶代理服务的IP地址或端口号。", "FrontProxy_0", "ebg-aqap-banks-dbs-dc"));
        }
        // The same charset encodes the body, names the Content-Type charset and decodes the reply.
        Charset charset = Charset.forName(RequestContextUtils.getCharset());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http", ip, Integer.parseInt(port), "/").openConnection();
            conn.setDoOutput(true);
            // The proxy gets 2 seconds to accept the connection and 60 seconds to answer.
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml;charset=" + charset.name());
            try (OutputStream os = conn.getOutputStream()) {
                os.write(request.getBytes(charset));
            }
            // HttpURLConnection throws an IOException here for an error status, so a bad status is
            // reported like a network failure.
            return new String(conn.getInputStream().readAllBytes(), charset);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("与金蝶代理服务通讯异常。", "FrontProxy_1", "ebg-aqap-banks-dbs-dc"), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
