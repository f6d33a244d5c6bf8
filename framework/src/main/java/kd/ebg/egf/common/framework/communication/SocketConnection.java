/*
 * The socket is created in openConnection, so the stream methods must be called after it. The
 * factory's time-out in milliseconds limits both the connect and each blocking read. The output
 * wrapper ends the request by half-closing the socket, so the answer can still be read on the same
 * socket; close then releases it.
 */
package kd.ebg.egf.common.framework.communication;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * A plain TCP exchange. Closing the output stream only ends the request (the bank then sees the
 * end of the message); closing the input stream closes the socket.
 */
public class SocketConnection implements IConnection {

    private final ConnectionFactory factory;
    private final String host;
    private final int port;
    private Socket socket;

    public SocketConnection(ConnectionFactory factory, String host, int port) {
        this.factory = factory;
        this.host = host;
        this.port = port;
    }

    @Override
    public void openConnection() throws IOException {
        try {
            socket = new Socket();
            // The connect waits at most the factory's time-out, and 0 means it waits without
            // limit.
            socket.connect(new InetSocketAddress(host, port), factory.getTimeoutMillis());
            // After that, each read blocks at most the same time before a SocketTimeoutException.
            socket.setSoTimeout(factory.getTimeoutMillis());
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format("connect to %s:%s failed: %s", host, port, e.getMessage()), e);
        }
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            return new FilterOutputStream(socket.getOutputStream()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // This passes whole arrays straight to the socket stream, where
                    // FilterOutputStream's own version would write them byte by byte.
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    flush();
                    // The half-close tells the bank the request has ended while input stays open.
                    // The check keeps a second close, or a close after the socket is closed, from
                    // throwing.
                    if (!socket.isClosed() && !socket.isOutputShutdown()) {
                        socket.shutdownOutput();
                    }
                }
            };
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public InputStream getInputStream() {
        try {
            return socket.getInputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // nothing left to release
        }
    }
}
