package kd.ebg.aqap.business.proxy;

import java.util.Map;

/**
 * Puts a file (its content, as the connector encoded it) into the front machine's folder through
 * the gateway's file proxy, before the bank message that names the file is sent.
 */
public abstract class AbstractProxyUploadImpl extends AbstractProxyImpl {

    /**
     * The proxy's upload action.
     */
    public abstract String getUploadFile();

    public abstract String getFileContent();

    /**
     * Extra values the proxy writes with the file; none by default.
     */
    public Map<String, Object> getXmlExtMap() {
        return null;
    }

    /**
     * Uploads the content under the file name and returns the proxy's answer.
     */
    public String doBiz(String fileName) {
        return exchange(getUploadFile(), fileName, getFileContent(), getXmlExtMap());
    }
}
