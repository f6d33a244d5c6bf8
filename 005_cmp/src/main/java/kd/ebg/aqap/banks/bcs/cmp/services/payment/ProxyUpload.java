/*
 * Carries a Base64 payment detail file and its Excel header to the generic upload handling of its
 * parent class. The caller must set file content and header before calling doBiz, because the
 * getters only return what was set. The header also reaches the parent through the extra map.
 */
package kd.ebg.aqap.banks.bcs.cmp.services.payment;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;

public class ProxyUpload extends AbstractProxyUploadImpl {

    /**
     * 文件内容
     */
    private String fileContent;

    public String getUploadFile() {
        // The same upload name is returned for every instance.
        return "uploadFile";
    }

    /**
     * 由客户端设置,文件内容的读取由客户端维护
     *
     * @return
     */
    public String getFileContent() {
        return fileContent;
    }

    /**
     * 文件使用UTF-8
     *
     * @return
     */
    public String getCharSetName() {
        return "UTF-8";
    }

    /**
     * 设置文件内容，由客户端做调用
     * 请在doBiz之前调用此方法
     *
     * @param content
     */
    public void setFileContent(String content) {
        this.fileContent = content;
    }

    private String excelHeader; // Excel表头

    public String getExcelHeader() {
        return excelHeader;
    }

    public void setExcelHeader(String exceleHeader) {
        this.excelHeader = exceleHeader;
    }

    public Map<String, Object> getXmlExtMap() {
        Map<String, Object> extParamMap = new HashMap<String, Object>(16);
        // The header is stored under the key exceleHeader, spelled as here, and is null if
        // setExcelHeader was never called.
        extParamMap.put("exceleHeader", this.getExcelHeader());
        return extParamMap;
    }
}
