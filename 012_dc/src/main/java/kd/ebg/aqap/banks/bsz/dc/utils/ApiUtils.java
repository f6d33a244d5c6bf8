package kd.ebg.aqap.banks.bsz.dc.utils;

import com.bsz.becp.signature.BSZJSONRequest;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Posts one trade to the bank's open API at http://ip:port/becp/api/<trade code>, signed with the
 * client private key file of the bank login, and returns the answer's plain data once its
 * RET_CODE says success (or "no record", HDQP2001).
 */
public class ApiUtils {

    public static String doPostRequest(Map<String, Object> fields) throws Exception {
        String url = "http://" + RequestContextUtils.getBankParameterValue("ip") + ":"
                + RequestContextUtils.getBankParameterValue("port") + "/becp/api/" + fields.get(BSZConstants.SERVICE_CODE);
        String timeout = RequestContextUtils.getBankParameterValue("timeout");
        int millis = StringUtils.isEmpty(timeout) ? 60_000 : Integer.parseInt(timeout.trim()) * 1000;
        BSZJSONRequest request = new BSZJSONRequest(privateKey());
        String response = request.post(url, fields, millis);
        if (StringUtils.isEmpty(response)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行无响应。", "ApiUtils_0", "ebg-aqap-banks-bsz-dc", new Object[0]));
        }
        return Utils.getRecvMsg(response);
    }

    /** The uploaded private key file: PKCS#8 DER, or its Base64 text. */
    static byte[] privateKey() {
        byte[] file = KeyStoreUtil.getPrivateCertFile();
        String text = new String(file, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
        if (text.matches("[A-Za-z0-9+/=\\r\\n]+")) {
            return java.util.Base64.getMimeDecoder().decode(text);
        }
        return file;
    }
}
