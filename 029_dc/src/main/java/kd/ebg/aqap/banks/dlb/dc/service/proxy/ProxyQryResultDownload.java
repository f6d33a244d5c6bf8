/*
 * Same setup as ProxyDownload, but it names downloadFile instead of fetchFile and still uses GBK.
 */
package kd.ebg.aqap.banks.dlb.dc.service.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;

public class ProxyQryResultDownload extends AbstractProxyDownloadImpl{

    @Override
    public String getDownloadFile() {
        return "downloadFile";
    }

    @Override
    public String getCharSetName() {
        return "GBK";
    }

}
