/*
 * Result query for a single BEA transfer. pack and parse hand off to BeaPacker.packQueryPay and
 * BeaParser.parseQueryPay. The connection setup is the same as PaymentImpl's.
 */
package kd.ebg.aqap.banks.bea.dc.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bea.dc.utils.BeaPacker;
import kd.ebg.aqap.banks.bea.dc.utils.BeaParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 转账支付结果查询(2102): one payment per query, read by BeaParser.parseQueryPay.
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // One payment per query, the same as the submission batch size.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        return BeaPacker.packQueryPay(request);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return BeaParser.parseQueryPay(request, responseStr);
    }

    @Override
    public String getDeveloper() {
        return "kingdee";
    }

    @Override
    public String getBizCode() {
        return "2102";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账支付结果查询(2102)", "QueryPaymentImpl_0", "ebg-aqap-banks-bea-dc");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The query uses the same servlet path and XML content type as the submission, set after
        // the base configuration.
        super.configFactory(factory);
        factory.setUri("/bcdlserver/bcdlserverServlet");
        factory.setHttpHeader("Content-Type", "application/xml;charset=" + RequestContextUtils.getCharset());
    }
}
