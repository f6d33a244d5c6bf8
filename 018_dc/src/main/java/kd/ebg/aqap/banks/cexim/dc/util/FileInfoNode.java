package kd.ebg.aqap.banks.cexim.dc.util;

/**
 * One batch payment's upload file: its name, its text and the MD5 of that text, as FileUtils
 * builds them and CommonPacker sends them in FILE_INFO.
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
