/*
 * Defines the bank query step for payment business code 1007. Its overrides hand request building
 * to QueryPayPack and reply parsing to QueryPayParser. configFactory picks connection settings
 * from the bank's exchangeProtocol parameter.
 */
package kd.ebg.aqap.banks.psbc.srdc.service.payment.company.authorized;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.srdc.service.payment.QueryPayPack;
import kd.ebg.aqap.banks.psbc.srdc.service.payment.QueryPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class AuthorizedQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

	@Override
	public int getBatchSize() {
		// Each query batch carries one payment request.
		return 1;
	}

	@Override
	public String getDeveloper() {
		return "developer";
	}

	@Override
	public String getBizCode() {
		return "1007";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("生成支付指令（1007）同步","AuthorizedQueryPayImpl_1","ebg-aqap-banks-psbc-srdc",
            new Object[0]);
	}

	@Override
	public String pack(BankPayRequest request) {
		return new QueryPayPack().pack(request);
	}

	@Override
	public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
		return new QueryPayParser().parser(request, responseStr);
	}


	@Override
	public void configFactory(ConnectionFactory factory) {

		String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
		// Only the exact strings "http" or "HTTP" take this branch; a value such as "Http" goes to
		// the else branch.
		if ("http".equals(protocol) || "HTTP".equals(protocol)) {
			/**
			 * 获取URL
			 */
			String requesturl = RequestContextUtils.getBankParameterValue("exchangeUri");
			factory.setUri(requesturl);
			// The target URI comes straight from the exchangeUri parameter, and the body is
			// declared as GBK-encoded XML.
			factory.setHttpHeader("content-type", "application/xml;charset=GBK");

		} else {
			// The parent sets up the connection first, and then the content type is set to
			// text/xml, without a charset.
			super.configFactory(factory);
			factory.setHttpHeader("Content-Type", "text/xml");
		}
	}
}
