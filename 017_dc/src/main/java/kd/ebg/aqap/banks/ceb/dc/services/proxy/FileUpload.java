package kd.ebg.aqap.banks.ceb.dc.services.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;

/**
 * Uploads a payroll file to the front machine through the proxy ("uploadFile"), in GBK.
 */
public class FileUpload extends AbstractProxyUploadImpl {

    private static String uploadFile = "uploadFile";

    /**
     * Set by the caller before doBiz.
     */
    private String fileContent;

    @Override
    public String getUploadFile() {
        return uploadFile;
    }

    @Override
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
