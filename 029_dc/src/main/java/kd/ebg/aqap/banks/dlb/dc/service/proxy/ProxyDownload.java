/*
 * Configures the inherited proxy download logic with the name fetchFile and the GBK character set.
 */
package kd.ebg.aqap.banks.dlb.dc.service.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;

public class ProxyDownload extends AbstractProxyDownloadImpl {

    @Override
    public String getDownloadFile() {
        return "fetchFile";
    }

    @Override
    public String getCharSetName() {
        return "GBK";
    }

}
