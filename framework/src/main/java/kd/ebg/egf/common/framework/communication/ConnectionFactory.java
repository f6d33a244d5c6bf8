/*
 * Holds one bank login's addresses and settings and turns them into IConnection objects.
 * getInstanceAutoInit reads the settings from the current request context's bank parameters.
 * frontProxy derives a second factory aimed at the proxy and carries over the base's URI and
 * headers. A connector's configFactory adds its URI and headers before a connection is created.
 * create picks the connection class from the protocol text and passes the factory itself along, so
 * each connection reads the URI, headers, charset and time-out from the factory when it opens.
 */
package kd.ebg.egf.common.framework.communication;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.conf.IParameter;

/**
 * Makes the connections to a bank login's front machine: host, port, protocol (HTTP, HTTPS or
 * TCP), charset and time-out come from the bank login; a connector adds the URI and the HTTP
 * headers. The exchange connection uses the login's (exchange) port, the sign connection its sign
 * port.
 */
public class ConnectionFactory {

    public static final String PROTOCOL_HTTP = "HTTP";
    public static final String PROTOCOL_HTTPS = "HTTPS";
    public static final String PROTOCOL_TCP = "TCP";

    /**
     * This applies when the login gives no readable timeout; 60 seconds becomes 60000 ms in
     * getTimeoutMillis.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 60;

    private String host;
    private int port;
    private String protocol;
    private String signHost;
    private int signPort;
    private String signProtocol;
    private String charset;
    private int timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
    private String uri;
    /**
     * The map keeps insertion order, so headers go out in the order a connector set them; setting
     * a name again replaces its value without moving it.
     */
    private final Map<String, String> httpHeaders = new LinkedHashMap<>(8);

    public ConnectionFactory() {
    }

    /**
     * The sign host, port and protocol start equal to the exchange ones, and the URI and headers
     * stay empty until they are set.
     */
    public ConnectionFactory(String host, int port, String protocol, String charset, int timeoutSeconds) {
        this.host = host;
        this.port = port;
        this.protocol = protocol;
        this.signHost = host;
        this.signPort = port;
        this.signProtocol = protocol;
        this.charset = charset;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * A factory for the bank login of the current request.
     */
    public static ConnectionFactory getInstanceAutoInit() {
        EBContext context = EBContext.getContext();
        // Without a context there is no bank login to read, so the call fails at once instead of
        // building a factory with no address.
        if (context == null) {
            throw EBExceiptionUtil.serviceException("no request context: the bank login is unknown");
        }
        IParameter parameter = context.getParameter();
        ConnectionFactory factory = new ConnectionFactory();
        factory.host = parameter.getBankParameter("ip");
        // exchangePort wins over port. For example, a blank exchangePort and a port of "8080" give
        // 8080, while a missing or non-numeric value gives 0, which create rejects.
        factory.port = toInt(first(parameter, "exchangePort", "port"), 0);
        factory.protocol = first(parameter, "exchangeProtocol", "protocol");
        factory.signHost = first(parameter, "signIp", "ip");
        // A blank or unreadable signPort falls back to the exchange port read just above, so this
        // line must stay after the port line.
        factory.signPort = toInt(parameter.getBankParameter("signPort"), factory.port);
        factory.signProtocol = first(parameter, "signProtocol", "protocol");
        factory.charset = context.getCharsetName();
        // The timeout parameter is taken as seconds; a blank value or "abc" yields 60.
        factory.timeoutSeconds = toInt(parameter.getBankParameter("timeout"), DEFAULT_TIMEOUT_SECONDS);
        return factory;
    }

    /**
     * A factory for the gateway's proxy on the current bank login's front machine (ip,
     * frontProxy_Port, frontProxyProtocol, frontProxy_timeOut in minutes), keeping the given
     * factory's URI and headers.
     */
    public static ConnectionFactory frontProxy(ConnectionFactory base) {
        IParameter parameter = EBContext.getContext().getParameter();
        ConnectionFactory factory = new ConnectionFactory();
        factory.host = firstOf(parameter, "frontProxyIP", "ip");
        // Three spellings of the port key are tried in order, and the first non-blank one counts.
        factory.port = toInt(firstOf(parameter, "frontProxy_Port", "frontProxy_port", "frontProxyPort"), 0);
        String protocol = firstOf(parameter, "frontProxyProtocol");
        // When no proxy protocol is named, HTTP is used.
        factory.protocol = protocol == null ? PROTOCOL_HTTP : protocol;
        factory.signHost = factory.host;
        factory.signProtocol = factory.protocol;
        factory.signPort = factory.port;
        // The charset follows the base factory, so a proxy call encodes text the same way as a
        // direct one.
        factory.charset = base == null ? EBContext.getContext().getCharsetName() : base.getCharset();
        String minutes = firstOf(parameter, "frontProxy_timeOut");
        // frontProxy_timeOut is given in minutes: "2" gives 120 seconds, and an unreadable value
        // counts as one minute, which is 60 seconds. Without the key, the base's time-out is kept,
        // or 60 seconds when there is no base.
        factory.timeoutSeconds = minutes == null ? (base == null ? DEFAULT_TIMEOUT_SECONDS : base.timeoutSeconds)
                : toInt(minutes, 1) * 60;
        if (base != null) {
            // Only the URI and the headers are carried over. The headers are copied into this
            // factory's own map, so later changes on either factory don't reach the other.
            factory.uri = base.uri;
            factory.httpHeaders.putAll(base.httpHeaders);
        }
        return factory;
    }

    /**
     * Unlike first, any number of keys can be tried, and a blank value is skipped at each key; the
     * value found is trimmed, and null means none was set.
     */
    private static String firstOf(IParameter parameter, String... keys) {
        for (String key : keys) {
            String value = parameter.getBankParameter(key);
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return null;
    }

    public IConnection createExchangeConnection() {
        return create(protocol, host, port);
    }

    public IConnection createSignConnection() {
        return create(signProtocol, signHost, signPort);
    }

    private IConnection create(String protocolName, String hostName, int portNumber) {
        // A blank host or a port of 0 or less stops the call here, before any URL or socket is
        // made.
        if (hostName == null || hostName.trim().isEmpty() || portNumber <= 0) {
            throw EBExceiptionUtil.serviceException(String.format("the bank login names no address (%s:%s)", hostName, portNumber));
        }
        // The protocol text is trimmed and upper-cased, so "https " selects SSLConnection. TCP and
        // SOCKET both give a raw socket, and any other text, or null, gives HTTP.
        String p = protocolName == null ? PROTOCOL_HTTP : protocolName.trim().toUpperCase();
        if (PROTOCOL_HTTPS.equals(p)) {
            return new SSLConnection(this, hostName.trim(), portNumber);
        }
        if (PROTOCOL_TCP.equals(p) || "SOCKET".equals(p)) {
            return new SocketConnection(this, hostName.trim(), portNumber);
        }
        return new HttpConnection(this, hostName.trim(), portNumber);
    }

    /**
     * Returns the trimmed value of key, or of fallbackKey when key is blank; the result is null
     * when the fallback is missing too.
     */
    private static String first(IParameter parameter, String key, String fallbackKey) {
        String value = parameter.getBankParameter(key);
        if (value == null || value.trim().isEmpty()) {
            value = parameter.getBankParameter(fallbackKey);
        }
        return value == null ? null : value.trim();
    }

    private static int toInt(String value, int defaultValue) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    /**
     * This returns the live map, so a caller's changes here reach the headers that later
     * connections send.
     */
    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public String getCharset() {
        // UTF-8 is used when the login named no charset.
        return charset == null ? "UTF-8" : charset;
    }

    int getTimeoutMillis() {
        // Zero or negative seconds give 0, which URLConnection and Socket read as no time-out; 60
        // seconds gives 60000.
        return timeoutSeconds <= 0 ? 0 : timeoutSeconds * 1000;
    }
}
