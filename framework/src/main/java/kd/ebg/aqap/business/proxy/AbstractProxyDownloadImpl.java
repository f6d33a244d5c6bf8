package kd.ebg.aqap.business.proxy;

/**
 * Fetches a file the bank left in the front machine's folder, through the gateway's file proxy.
 */
public abstract class AbstractProxyDownloadImpl extends AbstractProxyImpl {

    /**
     * The proxy's download action.
     */
    public abstract String getDownloadFile();

    /**
     * The file's content, read in getCharSetName.
     */
    public String doBiz(String fileName) {
        return exchange(getDownloadFile(), fileName, null, null);
    }
}
