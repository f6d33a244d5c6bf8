/*
 * Supplies the proxy download base class with a fixed download file name and the GBK charset name.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.proxy;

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
