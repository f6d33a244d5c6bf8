/*
 * Supplies the proxy download base class with a fixed download-file identifier and UTF-8 as its
 * character set name.
 */
package kd.ebg.aqap.banks.bcs.dc.service.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;

public class FileDownLoadUtil extends AbstractProxyDownloadImpl {
    private static String downloadFile = "downloadFile";

    @Override
    public String getDownloadFile() {
        return downloadFile;
    }

    @Override
    public String getCharSetName() {
        return "UTF-8";
    }
}
