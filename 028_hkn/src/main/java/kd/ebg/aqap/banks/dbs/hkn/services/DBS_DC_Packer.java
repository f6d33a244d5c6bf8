package kd.ebg.aqap.banks.dbs.hkn.services;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.hkn.BankBusinessConfig;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Builds the header of the DBS API messages (DBS_HKN) and the HTTPS connection to the API.
 */
public class DBS_DC_Packer {

    private static final String TIME_STAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private DBS_DC_Packer() {
    }

    /**
     * msgId, the account's company id, a local time stamp and ctry: the alpha-2 code of the given
     * country (name or code), or the account's configured region code when it resolves to none.
     */
    public static JSONObject createHeader(String accNo, String country) {
        JSONObject header = new JSONObject();
        header.put("msgId", Sequence.genSequence());
        header.put("orgId", BankBusinessConfig.getCompanyId(accNo));
        header.put("timeStamp", new SimpleDateFormat(TIME_STAMP_PATTERN).format(new Date()));
        CountryISOCode code = StringUtils.isEmpty(country) ? null : ISOCountryUtils.getInstance().getCountryInfoByName(country);
        if (code == null && StringUtils.isNotEmpty(country)) {
            code = ISOCountryUtils.getInstance().getCountryInfo(country);
        }
        String ctry = code == null ? BankBusinessConfig.getAccCtry(accNo) : code.geteChart2();
        if (StringUtils.isEmpty(ctry)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("国家码：%s格式不对，或未能从国家代码表中匹配。", "DBS_DC_Packer_0", "ebg-aqap-banks-dbs-hkn"), country));
        }
        header.put("ctry", ctry);
        return header;
    }

    public static HttpsURLConnection createConnection(String uri, String accNo) throws KeyManagementException, IOException, NoSuchAlgorithmException {
        SSLContext sc = SSLContext.getInstance("TLSv1.2");
        sc.init(null, null, new SecureRandom());
        URL url = new URL("https", RequestContextUtils.getBankParameterValue("ip"),
                Integer.parseInt(RequestContextUtils.getBankParameterValue("exchangePort")), uri);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setSSLSocketFactory(sc.getSocketFactory());
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(Integer.parseInt(RequestContextUtils.getBankParameterValue("timeout")) * 60 * 1000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/plain");
        conn.setRequestProperty("x-api-key", BankBusinessConfig.getApiKeyId(accNo));
        conn.setRequestProperty("X-DBS-ORG_ID", BankBusinessConfig.getCompanyId(accNo));
        conn.connect();
        return conn;
    }
}
