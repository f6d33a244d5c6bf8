/*
 * Fetches the current-day balance of one account over HTTP. configFactory points the connection at
 * the exchangeUri parameter with an XML content type. pack writes a request with the shared
 * header, which carries the today-balance transaction code, and a body holding the account and
 * currency; parse reads the reply with the same charset. Parsing stops with an error unless the
 * head reports success and the returned account equals the requested one, then yields a single
 * BalanceInfo.
 */
package kd.ebg.aqap.banks.scnx.dc.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonPacker;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonParser;
import kd.ebg.aqap.banks.scnx.dc.services.utils.ScnxConstants;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 当日余额
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

	@Override
	public void configFactory(ConnectionFactory factory) {
		super.configFactory(factory);
		// The charset named here is the one pack uses to serialise the XML, so the header and the
		// body agree.
		factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
		factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
	}

	@Override
	public String pack(BankBalanceRequest bankBalanceRequest) {

		BankAcnt acnt = bankBalanceRequest.getAcnt();
		Element root = CommonPacker.packHeader(getBizCode());
		Element body = JDomUtils.addChild(root, "BODY");

		JDomUtils.addChild(body, "TX_ACCT_NO", acnt.getAccNo());						// 账号
		JDomUtils.addChild(body, "CUR_CD", bankBalanceRequest.getBankCurrency());      // 币种

		String encoding = RequestContextUtils.getCharset();
		return JDomUtils.root2String(root, encoding);
	}

	@Override
	public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {

		String encoding = RequestContextUtils.getCharset();
		Element root = JDomUtils.string2Root(responseStr, encoding);
		BankResponse response = CommonParser.parserHead(root);
		// Any return code other than the success constant aborts before the body is read,
		// reporting the bank's code and message.
		if (!ScnxConstants.RETURN_CODE_SUCCESS.equals(response.getResponseCode())) {
			throw EBExceiptionUtil
					.serviceException(String.format(ResManager.loadKDString("银行响应报文出错，报文返回状态：%1$s,银行返回信息：%2$s","BalanceImpl_0","ebg-aqap-banks-scnx-dc", new Object[0]),
							response.getResponseCode(), response.getResponseMessage()));
		}

		Element body = root.getChild("BODY");
		String acc_no = body.getChildText("TX_ACCT_NO");
		String currency = body.getChildText("CUR_CD");
		String currentBalance = body.getChildText("CURR_BAL");
		String availableBalance = body.getChildText("AVAL_BAL");

		// An exact match is required; a missing TX_ACCT_NO also fails here and throws.
		if (!bankBalanceRequest.getAcnt().getAccNo().equals(acc_no)) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的账号与请求账号不一致。","BalanceImpl_1","ebg-aqap-banks-scnx-dc", new Object[0]));
		}

		List<BalanceInfo> balanceInfos = new ArrayList<>(16);
		BalanceInfo balanceInfo = new BalanceInfo();
		balanceInfos.add(balanceInfo);
		balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
		balanceInfo.setBankCurrency(currency);
		// The timestamp is the local time of parsing, since no time field is read from the
		// response.
		balanceInfo.setBalanceDateTime(LocalDateTime.now());

		// A missing or empty balance leaves the field unset rather than zero; text such as 1234.50
		// becomes BigDecimal 1234.50 with scale 2.
		if (StringUtils.isNotEmpty(currentBalance)) {
			balanceInfo.setCurrentBalance(new BigDecimal(currentBalance));
		}

		if (StringUtils.isNotEmpty(availableBalance)) {
			balanceInfo.setAvailableBalance(new BigDecimal(availableBalance));
		}

		EBBankBalanceResponse rsp = new EBBankBalanceResponse();
		rsp.setBalances(balanceInfos);
		return rsp;
	}

	@Override
	public String getDeveloper() {
		return "ht";
	}

	@Override
	public String getBizCode() {
		// Also written into the request header by CommonPacker.packHeader.
		return ScnxConstants.TRANS_CODE_TODAY_BALANCE;
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("当日余额","BalanceImpl_3","ebg-aqap-banks-scnx-dc", new Object[0]);
	}
}
