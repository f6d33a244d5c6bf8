/*
 * Status query for transfers sent by PayImpl, which names this class as its default query. pack
 * builds a CBE005 message through QueryPacker for one payment. parse has QueryParser update that
 * payment in place and then returns the same list. Requests go to the same servlet path as the
 * payment.
 */
package kd.ebg.aqap.banks.qlb.dc.service.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class QueryPay extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public int getBatchSize() {
        // One payment per query, matching QueryPacker and QueryParser, which both read only the
        // first entry.
        return 1;
    }


    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return QueryPacker.packQueryPay(bankPayRequest.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        QueryParser parser = new QueryParser();
        List<PaymentInfo> infos = bankPayRequest.getPaymentInfos();
        parser.parseQueryPay(infos, response);
        return new EBBankPayResponse(infos);
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "CBE005";
    }


    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("同步付款", "QueryPay_0", "ebg-aqap-banks-qlb-dc", new Object[0]);
    }


    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        connectionFactory.setUri("/yqbank/APIQLReqServlet");
    }

}
