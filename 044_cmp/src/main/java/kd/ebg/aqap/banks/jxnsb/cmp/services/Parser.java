/*
 * Reads bank replies. parserCommonHead turns a "code|message" reply into a BankResponse.
 * parseRootElement takes the XML part after "|#" and parses it as GBK. findPaymentInfo checks one
 * payment against the fields of a returned record. Parse failures surface as service exceptions.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/** 
 * 对 银 行 返 回 信 息 的 解 析 
 */
public class Parser implements Constants{
	private final static EBGLogger logger = EBGLogger.getInstance().getLogger(Parser.class);
	/**
	 * 解析通用头，获取银行响应信息
	 * @param revMsg  银行响应信息
	 * @return 解析后的银行响应信息
	 */
	public static BankResponse parserCommonHead(String revMsg){
		BankResponse response = new BankResponse();
		try {

			// 按 "|" 拆分，第一段为响应码，第二段为响应信息
			String[] strs = StringUtils.split(revMsg, "|");
			// At least two pieces are required. For "0000|ok", the code is "0000" and the message
			// is "ok", and "0000" equals Constants.BIZ_SUCCESS. Any exception here, including the
			// one thrown just below, is caught by the outer catch and rethrown wrapped in the
			// head-parse message.
			if(null == strs || strs.length < 2){
				throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回响应信息异常, 银行响应报文：%s"
                        ,"Parser_4","ebg-aqap-banks-jxnsb-cmp"),revMsg));
			}
			String respCode = strs[0];
			String respMsg = strs[1];

			response.setResponseCode(respCode);
			response.setResponseMessage(respMsg);

			return response;
		} catch (Exception e) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析报文头出现异常:","Parser_1","ebg-aqap-banks-jxnsb-cmp"), e);
		}
	}
	/**
	 * 解析返回报文中的ROOT节点，以供业务解析
	 * @param rspMsg 银行返回的完整报文
	 * @return XML根节点
	 */
	public static Element parseRootElement(String rspMsg){

		try{
			// getRespXml throws its own service exception when the reply has no XML part. That
			// exception also lands in this catch and is reported as non-XML.
			return JDomUtils.string2Root(getRespXml(rspMsg),ENCODING);
		}catch(Exception e){
			logger.error("解析银行返回的报文失败,报文不是XML格式");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析银行返回的报文失败,报文不是XML格式."
                    ,"Parser_2","ebg-aqap-banks-jxnsb-cmp"), e);
		}
	}

	/**
	 * 按 "|#" 拆分，取第二段作为返回的xml
	 * @param revMsg 银行返回的完整报文
	 * @return  返回的标准xml
	 */
	private static String getRespXml(String revMsg){
		// Only the second piece is returned as the XML text.
		String[] strs = StringUtils.split(revMsg,"|#");
		if(null != strs && strs.length >= 2){
			return strs[1];
		} else{
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回响应信息异常，没有XML报文。","Parser_3","ebg-aqap-banks-jxnsb-cmp"));
		}
	}

	/** 
	 * 收款账号、收款户名、金额和批次号都一致时返回该付款信息
	 * @param paymentInfo 付款信息
	 * @param batchNo 批次号
	 * @param recAcc 收款账号
	 * @param recAccName 收款户名
	 * @param amount 金额
	 * @return 匹配的付款信息，不匹配时为 null
	 */
	public static PaymentInfo findPaymentInfo(PaymentInfo paymentInfo, String batchNo,String recAcc,
											  String recAccName, String amount)
	{
		// All four fields must match exactly as strings. The amount is compared through toString,
		// so its formatting matters: an amount whose toString is "100.00" does not match "100".
		// The payment's account, name, amount and package id must be non-null, because methods are
		// called on them.
		String packageId=paymentInfo.getPackageId();
		if(paymentInfo.getIncomeAccNo().equals(recAcc)
				&& paymentInfo.getIncomeAccName().equals(recAccName)
				&& paymentInfo.getAmount().toString().equals(amount) && packageId.equals(batchNo)){
			return paymentInfo;
		}
		return null;
	}


}
