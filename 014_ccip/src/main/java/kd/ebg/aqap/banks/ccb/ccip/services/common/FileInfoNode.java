package kd.ebg.aqap.banks.ccb.ccip.services.common;

/**
 * One payment file for the front proxy's upload: its name, its text and the MD5 of that text.
 */
public class FileInfoNode {

    private String fileName;
    private String fileContent;
    private String md5;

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

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
