package kd.ebg.aqap.banks.jjccb.cmp.services.util;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;

/**
 * Fetches a result file that the bank's front names (file_flag "1") through the front proxy:
 * the "downloadFile" operation, GBK text.
 */
public class FileDownloadUtil extends AbstractProxyDownloadImpl {

    @Override
    public String getDownloadFile() {
        return "downloadFile";
    }

    @Override
    public String getCharSetName() {
        return "GBK";
    }
}
