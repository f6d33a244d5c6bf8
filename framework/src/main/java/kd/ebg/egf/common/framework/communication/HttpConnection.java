/*
 * openConnection opens the link, getOutputStream writes to it, getInputStream reads from it and
 * close releases it; the HttpURLConnection field stays null until openConnection runs.
 * SSLConnection reuses this whole flow and only replaces scheme() and create().
 */
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * A POST over HTTP to the factory's host, port and URI with its headers. The answer is read from
 * the body; an answer with an error status is read from the error body, so that the connector's
 * parser sees what the bank said.
 */
public class HttpConnection implements IConnection {

    protected final ConnectionFactory factory;
    protected final String host;
    protected final int port;
    protected HttpURLConnection connection;

    public HttpConnection(ConnectionFactory factory, String host, int port) {
        this.factory = factory;
        this.host = host;
        this.port = port;
    }

    protected String scheme() {
        return "http";
    }

    protected HttpURLConnection create(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public void openConnection() throws IOException {
        try {
            String uri = factory.getUri() == null ? "" : factory.getUri();
            if (!uri.isEmpty() && !uri.startsWith("/")) {
                uri = "/" + uri;
            }
            URL url = new URL(scheme() + "://" + host + ":" + port + uri);
            connection = create(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // The connect and read limits share the factory's time-out, both given in
            // milliseconds.
            connection.setConnectTimeout(factory.getTimeoutMillis());
            connection.setReadTimeout(factory.getTimeoutMillis());
            for (Map.Entry<String, String> header : factory.getHttpHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.connect();
        } catch (IOException e) {
            // Failures are rethrown through serviceException with the host and port in the
            // message, so callers see that exception and not the IOException.
            throw EBExceiptionUtil.serviceException(String.format("connect to %s:%s failed: %s", host, port, e.getMessage()), e);
        }
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            return connection.getOutputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public InputStream getInputStream() {
        try {
            // getResponseCode ends the request and waits for the answer, so the body must be fully
            // written before this point.
            int status = connection.getResponseCode();
            // A status of 400 or more is read from the error stream when one exists, because
            // getInputStream would throw for such a status. With no error stream, getInputStream
            // is called and its exception surfaces.
            if (status >= 400 && connection.getErrorStream() != null) {
                return connection.getErrorStream();
            }
            return connection.getInputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public void close() {
        if (connection != null) {
            // disconnect may close the underlying socket instead of keeping it for reuse.
            connection.disconnect();
        }
    }
}
