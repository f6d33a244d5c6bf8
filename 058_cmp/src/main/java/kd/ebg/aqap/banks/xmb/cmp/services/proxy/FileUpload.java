/*
 * Supplies the proxy upload base class with a fixed upload file name and the GBK charset name, and
 * holds file content through a plain getter and setter.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;

public class FileUpload extends AbstractProxyUploadImpl {

    private static String uploadFile = "uploadFile";

    /**
     * Held per instance, unlike the shared static name, and null until setFileContent is called.
     */
    private String fileContent;

    @Override
    public String getUploadFile() {
        return uploadFile;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    @Override
    public String getCharSetName() {
        return "GBK";
    }
}
