/*
 * Queries the result of a batchCostReimbNew batch. queryPay runs the inherited doBiz flow. Its
 * pack builds the request through this package's QueryPayPacker, keyed by the first payment's
 * batch serial. Its parse passes the payment list and the answer to QueryPayParser. Up to 1000
 * payments are queried together.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salarynew;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 批量代发结果查询(新) (qryBatchCostReimbNew): the rows of a batch by its serial.
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        return 1000;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Matches every payment; which payments arrive depends on the pay class that names it as
        // its query class.
        return true;
    }

    @Override
    public String pack(BankPayRequest request) {
        return QueryPayPacker.packQueryPay(request.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return QueryPayParser.parseQueryPay(request.getPaymentInfos(), responseStr);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Packer.getURL());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "qryBatchCostReimbNew";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量代发结果查询(新)", "QueryPayImpl_batch_salarynew", "ebg-aqap-banks-cmbc-dc", new Object[0]);
    }
}
