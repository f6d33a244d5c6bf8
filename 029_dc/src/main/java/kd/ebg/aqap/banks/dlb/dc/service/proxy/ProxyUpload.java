/*
 * Configures the inherited upload proxy with the name uploadFile, the GBK charset and file content
 * fixed at construction.
 */
package kd.ebg.aqap.banks.dlb.dc.service.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;

public class ProxyUpload extends AbstractProxyUploadImpl {

    /**
     * Set once in the constructor and returned unchanged by getFileContent.
     */
    private final String fileContent;

    public ProxyUpload(String fileContent) {
        this.fileContent = fileContent;
    }

    @Override
    public String getUploadFile() {
        return "uploadFile";
    }

    @Override
    public String getFileContent() {
        return fileContent;
    }

    @Override
    public String getCharSetName() {
        return "GBK";
    }

}
