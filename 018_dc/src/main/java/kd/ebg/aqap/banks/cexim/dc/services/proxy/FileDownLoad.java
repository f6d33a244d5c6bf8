/*
 * Supplies the proxy download base class with the fixed download type name "downloadFile" and GBK
 * as the charset for this bank.
 */
package kd.ebg.aqap.banks.cexim.dc.services.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;

public class FileDownLoad extends AbstractProxyDownloadImpl {

    private static String downloadFile = "downloadFile";

    @Override
    public String getDownloadFile() {
        return downloadFile;
    }

    @Override
    public String getCharSetName() {
        return "GBK";
    }

}
