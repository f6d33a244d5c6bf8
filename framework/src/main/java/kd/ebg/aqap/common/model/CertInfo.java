/*
 * A plain holder for one stored customer certificate: its id, owning customer, file name, file
 * text and password, with no logic of its own.
 */
package kd.ebg.aqap.common.model;

/**
 * A customer certificate as stored: fileContent is the stored (protected) file text.
 */
public class CertInfo {
    private String certID;
    private String customID;
    private String fileName;
    /**
     * Holds the text exactly as it was set; nothing in this class converts or checks it, so
     * callers must undo whatever stored form it has.
     */
    private String fileContent;
    private String certPassword;

    public String getCertID() {
        return certID;
    }

    public void setCertID(String certID) {
        this.certID = certID;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public void setCertPassword(String certPassword) {
        this.certPassword = certPassword;
    }

}
