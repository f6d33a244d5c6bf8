/*
 * Checks a BOC response for a trn-b2eerror-rs block under trans and reports it. It either throws a
 * service exception carrying the bank's code and message, or marks the given payments as failed or
 * unknown.
 */
package kd.ebg.aqap.banks.boc.ecny.service;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

/*
 * 中行直联报文解析出异常
 *
 */
public class Parser {

	/**
	 * Returns normally when there is no error block. The root must have a trans child, or the
	 * chained getChild call fails.
	 */
	public static void parserB2eError(Element root) {
		Element trans = root.getChild("trans");
		Element trn_b2eerror_rs = trans.getChild("trn-b2eerror-rs");
		if (null != trn_b2eerror_rs) {
			Element status = trn_b2eerror_rs.getChild("status");
			String rspcod = status.getChildTextTrim("rspcod");
			String rspmsg = status.getChildTextTrim("rspmsg");
			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回：%1$s,%2$s","Parser_0","ebg-aqap-banks-boc-ecny",new Object[0]), rspcod, rspmsg));
		}
	}

	public static boolean parserB2eError(Element root, List<PaymentInfo> paymentInfos) {
		return parserB2eError(root, paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]));
	}

	public static boolean parserB2eError(Element root, PaymentInfo[] paymentInfos) {
		Element trans = root.getChild("trans");
		Element trn_b2eerror_rs = trans.getChild("trn-b2eerror-rs");
		// Returns true once an error block is found and the payment states have been set; when it
		// returns false, the payments are left untouched.
		if (null != trn_b2eerror_rs) {
			Element status = trn_b2eerror_rs.getChild("status");
			String rspcod = status.getChildText("rspcod");
			String rspmsg = status.getChildTextTrim("rspmsg");
			// Code 1012 means the bank could not parse the request XML, so the payments are marked
			// definitely failed; any other code leaves their outcome unknown, with the bank's
			// message attached.
			if ("1012".equalsIgnoreCase(rspcod)) {
				//如果是解析失败，直接置为交易失败
				EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
						ResManager.loadKDString("交易失败，请联系银行处理。","Parser_1","ebg-aqap-banks-boc-ecny",new Object[0]), rspcod,
						ResManager.loadKDString("XML解析失败。","Parser_2","ebg-aqap-banks-boc-ecny",new Object[0]));
			} else {
				EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
						ResManager.loadKDString("银行返回不确定状态码，请联系银行处理。","Parser_3","ebg-aqap-banks-boc-ecny",new Object[0]), rspcod, rspmsg);
			}
			return true;
		}
		return false;
	}
}
