/*
 * Asks the bank for the status of payouts sent by IndividualPayImpl and writes the answer onto
 * them. pack builds the query with AgentPacker.packQuery and business code N03020, and parse reads
 * the reply with AgentPacker.parseQuery. Both calls pass false as the flag.
 * SingleIndividualQueryPayImpl reuses this class and changes only match.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.service.payment.AgentPacker;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 查询代发其他结果: NTAGCINY (business code N03020) by reference, then the lines by request number.
 */
public class IndividualQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // One payment per query message.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        // The false flag separates this from the big-batch query, which passes true with the same
        // code.
        return AgentPacker.packQuery(request.getPaymentInfos(), "N03020", false);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        AgentPacker.parseQuery(request.getPaymentInfos(), responseStr, false);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // A payment recorded under SingleIndividualPayImpl's name fails this test and is claimed
        // by SingleIndividualQueryPayImpl instead.
        return IndividualPayImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // NTAGCINY, shared by all the payout and collection queries.
        return "NTAGCINY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询代发其他结果", "IndividualQueryPayImpl_0", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }
}
