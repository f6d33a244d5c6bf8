/*
 * Builds outbound messages and connections for the bank channel. createHeader and
 * createHeaderForFastPay produce the JSON header, which holds a sequence id, the account's
 * organisation id and a millisecond timestamp; createHeader also adds a country code.
 * packFastPayment nests that header with a txnInfo object built from the first payment and
 * PGP-encrypts the JSON text through PgpHelper. createConnection opens an HTTPS POST using bank
 * parameters from the request context. packAck builds a separate XML message keyed by the
 * payment's detail sequence id.
 */
package kd.ebg.aqap.banks.dbs.dc.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.dbs.dc.services.utils.PgpHelper;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

import sun.net.www.protocol.https.Handler;

public class DBS_DC_Packer {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DBS_DC_Packer.class);
	/**
	 * The pattern carries no zone offset, so the timestamp is written in the JVM's default time
	 * zone.
	 */
	private static final String TIME_STAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    public static JSONObject createHeader(String accNo, String country) {

        JSONObject header = new JSONObject();

        header.put("msgId", Sequence.genSequence());
        header.put("orgId", BankBusinessConfig.getCompanyId(accNo));
        // A new formatter is built on each call, so no formatter state is shared between calls.
        SimpleDateFormat format = new SimpleDateFormat(TIME_STAMP_PATTERN);

        header.put("timeStamp", format.format(new Date()));
        // The country is looked up first by name and then through getCountryInfo. Only when both
        // return null does the call fail, with the unmatched value in the message.
        CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(country);
        if (null == code){
            code = ISOCountryUtils.getInstance().getCountryInfo(country);
            if (code == null) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("国家码：%s格式不对，或未能从国家代码表中匹配。", "DBS_DC_Packer_3", "ebg-aqap-banks-dbs-dc"), country));
            }
        }
        header.put("ctry", code.geteChart2());

        return header;
    }

	/**
	 * Same header as createHeader but without ctry, so no country lookup can fail here.
	 */
	public static JSONObject createHeaderForFastPay(String accNo) {

		JSONObject header = new JSONObject();

		header.put("msgId", Sequence.genSequence());
		header.put("orgId", BankBusinessConfig.getCompanyId(accNo));
		SimpleDateFormat format = new SimpleDateFormat(TIME_STAMP_PATTERN);
		header.put("timeStamp", format.format(new Date()));

		return header;
	}

    /**
     * Produces XML rather than JSON: a simulator root with a head holding the date, time, an empty
     * token and the sequence, and a body/reqPara holding itemSequence. Both the sequence and
     * itemSequence carry bankDetailSeqId.
     */
    public static String packAck(PaymentInfo info) {
        Element simulator = new Element("simulator");
        Element head = new Element("head");
        JDomUtils.addChild(head, "reqDate", DateTimeUtils.formatDate(new Date()));
        JDomUtils.addChild(head, "reqTime", DateTimeUtils.formatTime(new Date()));
        JDomUtils.addChild(head, "token", "");
        JDomUtils.addChild(head, "sequence", info.getBankDetailSeqId());
        JDomUtils.addChild(simulator, head);
        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");

        JDomUtils.addChild(reqPara, "itemSequence", (info.getBankDetailSeqId()));
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    /**
     * The ip, exchangePort and timeout bank parameters must be present and numeric where parsed,
     * or Integer.parseInt throws before any connection is made.
     */
    public static HttpsURLConnection createConnection(String uri, String accNo) throws KeyManagementException, IOException, NoSuchAlgorithmException {
        String ip = RequestContextUtils.getBankParameterValue("ip");
        String port = RequestContextUtils.getBankParameterValue("exchangePort");
        String timeOut = RequestContextUtils.getBankParameterValue("timeout");
        SSLContext sc = SSLContext.getInstance("TLSv1.2");
        // Null key and trust managers make the context use the JVM's default ones.
        sc.init(null, null, new SecureRandom());
        URL urlStr = new URL("https", ip,
                Integer.parseInt(port), uri
        );
        // The URL is rebuilt with an explicit https handler so openConnection returns a connection
        // that can be cast to HttpsURLConnection.
        URL url = new URL(null, urlStr.toString(), new sun.net.www.protocol.https.Handler());
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setSSLSocketFactory(sc.getSocketFactory());
        conn.setDoInput(true);
        //等待连接超时
        conn.setConnectTimeout(2000);
        //等待响应超时
        conn.setReadTimeout(Integer.parseInt(timeOut) * 60 * 1000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/plain");
        // The API key and organisation id headers are looked up per account and must be set before
        // connect() below.
        conn.setRequestProperty("x-api-key", BankBusinessConfig.getApiKeyId(accNo));
        conn.setRequestProperty("X-DBS-ORG_ID", BankBusinessConfig.getCompanyId(accNo));

        // The connection is already open when returned; the caller writes the request body and
        // reads the response.
        conn.connect();

        return conn;
    }

    private static class TrustAnyHostnameVerifier implements HostnameVerifier {

        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

    }


	/**
	 * Only the first PaymentInfo is packed, so an empty list fails at get(0).
	 */
	public static String packFastPayment(BankPayRequest bankPayRequest) {
		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
		PaymentInfo info = paymentInfos.get(0);
		JSONObject total = new JSONObject();
		JSONObject header = createHeaderForFastPay(info.getAccNo());
		JSONObject txnInfo = new JSONObject();
		txnInfo.put("customerReference", info.getBankDetailSeqId());
		txnInfo.put("txnType", "GPP");
		txnInfo.put("txnDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
		txnInfo.put("txnCcy", info.getCurrency());
		// The amount is formatted by BigDecimalHelper.plain2 before it goes into the JSON.
		txnInfo.put("txnAmount",  BigDecimalHelper.plain2(info.getAmount()));
		JSONObject senderParty = new JSONObject();
		senderParty.put("name", info.getAccName());
		senderParty.put("accountNo", info.getAccNo());
		CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(info.getAccCountry());
		if (code == null)
			code = ISOCountryUtils.getInstance().getCountryInfo(info.getAccCountry());
		if (code == null) {
			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("国家码：%s格式不对，或未能从国家代码表中匹配。", "DBS_DC_Packer_3", "ebg-aqap-banks-dbs-dc"), info.getAccCountry()));
		}
		senderParty.put("bankCtryCode", code.geteChart2());
		// The sender's swiftBic comes from the bank parameter, not from the payment.
		senderParty.put("swiftBic", RequestContextUtils.getBankParameterValue("swiftBic"));
		txnInfo.put("senderParty", senderParty);
		JSONObject receivingParty = new JSONObject();
		receivingParty.put("name", info.getIncomeAccName());
		receivingParty.put("accountNo", info.getIncomeAccNo());
		// The payee country is resolved the same way as the sender's, with its own error message.
		CountryISOCode incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfoByName(info.getIncomeCountry());
		if (incomeIsoCode == null) {
			incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfo(info.getIncomeCountry());
		}
		if (incomeIsoCode == null) {
			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("国家码：%s格式不对，或未能从国家代码表中匹配。", "DBS_DC_Packer_3", "ebg-aqap-banks-dbs-dc"), info.getIncomeCountry()));
		}
		receivingParty.put("bankCtryCode", incomeIsoCode.geteChart2());
		receivingParty.put("swiftBic", info.getIncomeSwiftCode());
		txnInfo.put("receivingParty", receivingParty);
		JSONObject rmtInf = new JSONObject();
		JSONArray paymentDetails = new JSONArray();
		String exp = info.getExplanation();
		// The explanation becomes at most two 35-character entries, and anything past 70
		// characters is dropped. For example, 80 characters give [0,35) and [35,70) with the last
		// 10 lost, while 50 characters give 35 + 15. An empty explanation still leaves an empty
		// paymentDetails array.
		if (!(StringUtils.isEmpty(exp))) {
			JSONObject paymentDetail = new JSONObject();
			if (exp.length() > 35) {
				paymentDetail.put("paymentDetail", exp.substring(0, 35));
				paymentDetails.add(paymentDetail);
				exp = exp.substring(35, exp.length() > 70 ? 70 : exp.length());
				JSONObject paymentDetail2 = new JSONObject();
				paymentDetail2.put("paymentDetail", exp);
				paymentDetails.add(paymentDetail2);
			} else {
				paymentDetail.put("paymentDetail", exp);
				paymentDetails.add(paymentDetail);
			}
		}
		rmtInf.put("paymentDetails", paymentDetails);
		txnInfo.put("rmtInf", rmtInf);
		total.put("header", header);
		total.put("txnInfo", txnInfo);
		// Any Throwable from encryption is logged and rethrown as a service exception.
		try {
			return PgpHelper.encry(total.toJSONString());
		} catch (Throwable e) {
			logger.error("签名加密时发生异常", e);
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名加密时发生异常。", "DBS_DC_Packer_2", "ebg-aqap-banks-dbs-dc"), e);
		}
	}
}
