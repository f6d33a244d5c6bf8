/*
 * Plugs the batch status query into the payment framework under bizCode qryBatchCostReimb.
 * queryPay hands the request to the inherited doBiz. pack and parse pass the request's payment
 * array to QueryPayPacker and QueryPayParser, and configFactory points the connection at
 * Packer.getURL().
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    public EBBankPayResponse queryPay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }

    @Override
    public String getBizCode() {
        return "qryBatchCostReimb";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("集团公司主动收款交易(EnXfer)", "QueryPayImpl_0", "ebg-aqap-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Accepts every payment, so this class filters out no PaymentInfo.
        return true;
    }

    public String pack(BankPayRequest request) {
        // pack and parse each call getPaymentInfoAsArray on the same request, so the query is
        // built and its reply is read for the same payments.
        return QueryPayPacker.packQueryPay(request.getPaymentInfoAsArray());
    }

    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return QueryPayParser.parseQueryPay(request.getPaymentInfoAsArray(), responseStr);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Packer.getURL());
    }
}
