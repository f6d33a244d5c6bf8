package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * A POST over HTTPS. The front machine's certificate and host name are checked against the JVM's
 * trust store; a front machine whose certificate no public authority signed is trusted by adding
 * its certificate there, or by naming a trust store that holds it (javax.net.ssl.trustStore).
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
            sslContext.init(null, null, new SecureRandom());
            https.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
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
}
