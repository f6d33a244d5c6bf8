package kd.ebg.egf.common.framework.bank.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBExceptionEnum;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * The communication steps of a bank call, for the service classes and the connectors' helpers:
 * the connection factory of the current bank login (which configFactory may adjust), the
 * connection, its streams, and send/recv in the bank login's charset.
 */
public class AbstractImpl {

    /**
     * Paging of a service that asks the bank page by page: the page (or the bank's continuation
     * mark) to ask for next, and whether the last answer was the last page.
     */
    private String currentPage = "0";
    private boolean lastPage;

    /**
     * A factory for the current bank login, after configFactory has set URI and headers.
     */
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        configFactory(factory);
        return factory;
    }

    /**
     * Lets a connector set the URI and the HTTP headers of its calls.
     */
    public void configFactory(ConnectionFactory factory) {
    }

    public IConnection getConnection(ConnectionFactory factory) {
        IConnection connection = factory.createExchangeConnection();
        if (EBContext.getContext() != null) {
            EBContext.getContext().setConnection(connection);
        }
        return connection;
    }

    /**
     * A connection to the gateway's proxy on the front machine (the bank login's ip, port
     * frontProxy_Port, protocol frontProxyProtocol), with the factory's URI and headers.
     */
    public IConnection getFrontProxyConnection(ConnectionFactory factory) {
        IConnection connection = ConnectionFactory.frontProxy(factory).createExchangeConnection();
        if (EBContext.getContext() != null) {
            EBContext.getContext().setConnection(connection);
        }
        return connection;
    }

    public void openConnection(IConnection connection) {
        try {
            connection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public OutputStream getOutputStream(IConnection connection) {
        return connection.getOutputStream();
    }

    public InputStream getInputStream(IConnection connection) {
        return connection.getInputStream();
    }

    /**
     * Writes the message in the bank login's charset.
     */
    public void send(OutputStream outputStream, String message) {
        try {
            outputStream.write(message.getBytes(charset()));
            outputStream.flush();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Reads the whole answer in the bank login's charset.
     */
    public String recv(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charset());
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public void closeOutputStreamQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
                // already closed or broken: nothing to do
            }
        }
    }

    public void closeInputStreamQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // already closed or broken: nothing to do
            }
        }
    }

    /**
     * One exchange of the template: connect, send the packed message, read the answer. The stage
     * reached is kept as the context's process flag, so that a failure while connecting is told
     * apart from one after the bank got the message.
     */
    protected String sendAndReceive(String message) {
        setProcessFlag(EBExceptionEnum.PROCESS_CONNECTION.getState());
        ConnectionFactory factory = getConnectionFactory();
        IConnection connection = getConnection(factory);
        openConnection(connection);
        setProcessFlag(EBExceptionEnum.PROCESS_CONNECTED.getState());
        try (OutputStream os = getOutputStream(connection)) {
            send(os, message);
            try (InputStream is = getInputStream(connection)) {
                return recv(is);
            }
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            connection.close();
        }
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = String.valueOf(currentPage);
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    protected static void setProcessFlag(int flag) {
        if (EBContext.getContext() != null) {
            EBContext.getContext().setProcessFlag(flag);
        }
    }

    private static Charset charset() {
        EBContext context = EBContext.getContext();
        String name = context == null ? null : context.getCharsetName();
        return Charset.forName(name == null || name.isEmpty() ? "UTF-8" : name);
    }
}
