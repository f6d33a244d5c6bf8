/*
 * Sends one group outbound payment to the bank as an XML request and lets CommonPayParser set the
 * payment state from the reply. pack takes the first PaymentInfo and puts the biz code and detail
 * sequence id in the header. It then fills payer, payee, payee bank, amount, currency, usage and
 * same-bank flags into BODY. defaultQueryClass links these payments to QueryPayImpl for later
 * result checks. match returns false for every payment.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment.group;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.SCNXDCMetaDataImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.CommonPayParser;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonPacker;
import kd.ebg.aqap.banks.scnx.dc.services.utils.ScnxConstants;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @Description 集团对外付款
 */
public class PayImpl extends AbstractPayImpl implements IPay {

	@Override
	public void configFactory(ConnectionFactory factory) {
		// Keeps the base setup, then sends XML in the request charset to the URI from the
		// exchangeUri bank parameter.
		super.configFactory(factory);
		factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
		factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
	}

	@Override
	public int getBatchSize() {
		// pack sends only the first PaymentInfo, so each request must hold exactly one payment.
		return 1;
	}

	@Override
	public Class<? extends IQueryPay> defaultQueryClass() {
		// Results of payments sent here are checked through QueryPayImpl, which looks them up by
		// the same sequence id in BIZFLOW.
		return QueryPayImpl.class;
	}

	@Override
	public String pack(BankPayRequest bankPayRequest) {
		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
		PaymentInfo paymentInfo = paymentInfos.get(0);
		// Unlike the two query classes, this header also carries the payment's bank detail
		// sequence id.
		Element root = CommonPacker.packHeader(getBizCode(), paymentInfo.getBankDetailSeqId());
		Element body = JDomUtils.addChild(root, "BODY");

		JDomUtils.addChild(body, "PAY_PTY_ACCT_NO", paymentInfo.getAccNo());
		JDomUtils.addChild(body, "PAY_PTY_ACCT_NM", paymentInfo.getAccName());
		JDomUtils.addChild(body, "RCV_PTY_ACCT_NO", paymentInfo.getIncomeAccNo());
		JDomUtils.addChild(body, "RCV_PTY_ACCT_NM", paymentInfo.getIncomeAccName());
		JDomUtils.addChild(body, "RCV_ACT_OPN_ACCT_BNK_BNK_NO", paymentInfo.getIncomeCnaps()); // 收款行大额行号
		JDomUtils.addChild(body, "RCV_ACT_OPN_ACCT_BNK_BNK_NM", paymentInfo.getIncomeBankName()); // 收款行大额行号名称
		// toPlainString avoids exponent notation, so an amount held as 1E+3 is sent as "1000".
		JDomUtils.addChild(body, "TX_AMT", paymentInfo.getAmount().toPlainString());
		JDomUtils.addChild(body, "CUR_CD", paymentInfo.getCurrency());
		JDomUtils.addChild(body, "TX_USAGE_COMNT", paymentInfo.getExplanation());
		JDomUtils.addChild(body, "REMRK", ""); // 备注
		JDomUtils.addChild(body, "GRPPRNTCORPCUSTNO", RequestContextUtils.getBankParameterValue(SCNXDCMetaDataImpl.custom_no));
		// BIZFLOW repeats the sequence id, read here through getBankDetailSeqID.
		JDomUtils.addChild(body, "BIZFLOW", paymentInfo.getBankDetailSeqID());
		// BANKFLAG is "0" when is2SameBank reports payer and payee at the same bank, and "1"
		// otherwise.
		if (paymentInfo.is2SameBank()) {
			JDomUtils.addChild(body, "BANKFLAG", "0");
		} else {
			JDomUtils.addChild(body, "BANKFLAG", "1");
		}
		JDomUtils.addChild(body, "TSFACCTMANRCD", "3");
		// 默认实时支付
		if (paymentInfo.is2SameBank()) {
			JDomUtils.addChild(body, "TRANFLG", "4");//实时同行
		} else {
			JDomUtils.addChild(body, "TRANFLG", "5");//实时异行
		}
		// The request is encoded in the same charset named in the Content-Type header.
		return JDomUtils.root2String(root, RequestContextUtils.getCharset());
	}

	@Override
	public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {

		// CommonPayParser sets states on the PaymentInfo objects in the request, and those same
		// objects are returned below.
		new CommonPayParser().parsePay(bankPayRequest, responseStr);

		return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
	}


	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return ScnxConstants.TRANS_CODE_GROUP_PAY;
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("集团对外付款", "PayImpl_0", "ebg-aqap-banks-scnx-dc", new Object[]{});
	}

	@Override
	public boolean match(PaymentInfo paymentInfo) {
		// Returns false whatever the payment holds.
		return false;
	}


}
