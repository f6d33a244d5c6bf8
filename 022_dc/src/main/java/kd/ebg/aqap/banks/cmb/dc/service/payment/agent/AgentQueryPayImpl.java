/*
 * Follows up payments sent by AgentPayImpl, one at a time, under business code N02041.
 * TransferPacker chooses between the NTQRYSTY reference query and the NTSTLINF request-number
 * query, and it also reads the answer onto the same PaymentInfo. Pack and parse apply the same
 * test of bank configuration and REQNUBR, so the two calls must see the same state for the reply
 * to be read correctly.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment.agent;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.service.payment.TransferPacker;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 查询代理支付结果: NTQRYSTY (business code N02041) by reference, or NTSTLINF by request number.
 */
public class AgentQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // Each query carries a single payment, so that payment's own REQNUBR decides which query
        // is used.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        return TransferPacker.packQuery(request.getPaymentInfos(), "N02041");
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        TransferPacker.parseQuery(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Matches only payments whose recorded implementation class is AgentPayImpl, comparing
        // names without regard to case.
        return AgentPayImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "NTQRYSTY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询代理支付结果", "AgentQueryPayImpl_0", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }
}
