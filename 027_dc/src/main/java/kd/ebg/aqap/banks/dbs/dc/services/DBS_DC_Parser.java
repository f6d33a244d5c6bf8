/*
 * Interprets bank responses. parsePay decrypts a PGP response through PgpHelper and passes the
 * plain JSON to parseInfo. parseInfo rejects any error object, then maps the first transaction
 * status onto every payment in the list. parseAck reads an XML status reply for one payment, and
 * parseHeader turns an XML head into a BankResponse.
 */
package kd.ebg.aqap.banks.dbs.dc.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.dc.services.utils.PgpHelper;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DBS_DC_Parser {
	private static EBGLogger logger = EBGLogger.getInstance().getLogger(DBS_DC_Parser.class);

	/**
	 * The mere presence of an error object fails the call; its status and description go into the
	 * message.
	 */
	public static void checkError(JSONObject total) {
		JSONObject error = total.getJSONObject("error");
		if (error != null) {
			String statusCode = error.getString("status");
			String description = error.getString("description");
			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("API接口交互异常 ,%1$s %2$s", "DBS_DC_Parser_4", "ebg-aqap-banks-dbs-dc"), statusCode, description));
		}
	}

	public static void parseInfo(String origin, List<PaymentInfo> paymentInfos) {
		try {
			JSONObject total = JSONObject.parseObject(origin);
			checkError(total);
			// A txnResponses array takes precedence, and only its first element is read. If
			// neither field is present, the failure is caught below and rethrown as a parse error.
			JSONArray txnResponsesList = total.getJSONArray("txnResponses");
			JSONObject txnResponses ;
			// 返回txnResponses数组时取第一条
			if (txnResponsesList != null) {
				txnResponses = txnResponsesList.getJSONObject(0);
			}
			else {
			// 否则取单个txnResponse
				 txnResponses = total.getJSONObject("txnResponse");
			}
			String txnStatus = txnResponses.getString("txnStatus");
			String txnStatusDescription = txnResponses.getString("txnStatusDescription");
			// RJCT marks the payments FAIL with txnRejectCode as the code. Any other status marks
			// them SUBMITED, with the status itself as the code.
			if ("RJCT".equalsIgnoreCase(txnStatus)) {
				String txnRejectCode = txnResponses.getString("txnRejectCode");
				EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", txnRejectCode, txnStatusDescription);
			} else {
				EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", txnStatus, txnStatusDescription);
			}
		} catch (Exception e) {
			logger.error("解析报文发生异常", e);
			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析报文发生异常:%s。", "DBS_DC_Parser_5", "ebg-aqap-banks-dbs-dc"), e.getMessage()), e);
		}
	}

	public static void parsePay(List<PaymentInfo> paymentInfos, String rspStr) {
		String origin = null;

		try {
			// Decryption failures are reported separately, before parseInfo ever sees the text.
			origin = PgpHelper.decry(rspStr);
		} catch (Throwable e) {
			logger.error("解密验签时发生异常", e);
			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解密验签时发生异常:%s。", "DBS_DC_Parser_6", "ebg-aqap-banks-dbs-dc"), e.getMessage()), e);
		}
		parseInfo(origin, paymentInfos);
	}

    public static void parseAck(PaymentInfo info, String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomUtils.getChildElement(root, "body");
        Element rspPara = JDomUtils.getChildElement(body, "rspPara");
        String status = JDomUtils.getChildText(rspPara, "status");
        String code = JDomUtils.getChildText(rspPara, "code");
        String msg = JDomUtils.getChildText(rspPara, "msg");
        // Status strings are compared case-insensitively, and any unrecognised or missing status
        // maps to UNKNOWN.
        if ("BCC_PAY_SUCCESS".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, "", code, msg);
        } else if ("BCC_PAY_FAIL".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, "", code, msg);
        } else if ("BCC_PAY_SUBMT_SUCCESS".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, "", code, msg);
        } else {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, "", code, msg);
        }
    }


    public static BankResponse parseHeader(Element root) {

        // The head element and rspcode are required, and the label is passed in for the error
        // message; a missing rspMsg becomes blank.
        Element Head = JDomUtils.getChildElementNotNull(root, "head");
        String IBSReturnCode = JDomUtils.getChildTextNotNull(Head, "rspcode", ResManager.loadKDString("响应码", "DBS_DC_Parser_3", "ebg-aqap-banks-dbs-dc")); // 返回码
        String IBSReturnMsg = JDomUtils.getChildTextNullAsBlank(Head, "rspMsg"); // 响应信息

        BankResponse response = new BankResponse();
        response.setResponseCode(IBSReturnCode);
        response.setResponseMessage(IBSReturnMsg);

        return response;
    }

}
