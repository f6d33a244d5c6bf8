package kd.ebg.egf.common.framework.security.manage;

import com.alibaba.fastjson.JSONObject;

import org.springframework.stereotype.Component;

/**
 * Reads the envelope a stored file (filecontent of a certificate row) is kept in: the JSON
 * {"cipherVersion": n, "cipherData": "<Base64>"}. Text that is no such JSON is taken as version 0
 * data.
 */
@Component
public class AESCipherSecurity {

    public CipherInfo getCipherInfo(String content) {
        CipherInfo info = new CipherInfo();
        String text = content == null ? "" : content.trim();
        if (text.startsWith("{")) {
            JSONObject json = JSONObject.parseObject(text);
            info.setCipherVersion(json.getIntValue("cipherVersion"));
            info.setCipherData(json.getString("cipherData"));
        } else {
            info.setCipherVersion(0);
            info.setCipherData(text);
        }
        return info;
    }
}
