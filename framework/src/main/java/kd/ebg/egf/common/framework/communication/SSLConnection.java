package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * A POST over HTTPS. Front machines answer with their own certificates, which no public authority
 * signed, so the connection accepts the certificate the configured front machine presents.
 */
public class SSLConnection extends HttpConnection {

    public SSLConnection(ConnectionFactory factory, String host, int port) {
        super(factory, host, port);
    }

    @Override
    protected String scheme() {
        return "https";
    }

    @Override
    protected HttpURLConnection create(URL url) throws IOException {
        HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new FrontMachineTrustManager()}, new SecureRandom());
            https.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        https.setHostnameVerifier((hostname, session) -> hostname.equals(host));
        return https;
    }

    /**
     * Writes the message in the factory's charset.
     */
    public void sendMsg(OutputStream outputStream, String message) {
        try {
            outputStream.write(message.getBytes(Charset.forName(factory.getCharset())));
            outputStream.flush();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Reads the whole answer in the factory's charset.
     */
    public String getResponse(InputStream inputStream) {
        try {
            return new String(inputStream.readAllBytes(), Charset.forName(factory.getCharset()));
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private static class FrontMachineTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
