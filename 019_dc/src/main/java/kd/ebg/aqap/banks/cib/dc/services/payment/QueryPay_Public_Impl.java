/*
 * Queries the state of one company, individual or allocation payment per bank call. match selects
 * payments by the implementation class stored on them at routing. transaction maps allocation
 * payments to the name AllocationPaymentImpl supplies, and all others to XFER. That one name
 * drives both the packed inquiry and the parsed answer, so request and response tags agree.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.payment.allocation.AllocationPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.individual.IndividualPaymentImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 查询代付: the status of company, individual and allocation payments, by their client reference
 * (XFERINQTRNRQ, or XPMTINQTRNRQ for an allocation sent as 集团支付).
 */
public class QueryPay_Public_Impl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Same endpoint path as the detail query.
        factory.setUri("/online/FOX4Securities");
    }

    @Override
    public int getBatchSize() {
        // A batch size of 1 fits pack and parse, which take the transaction name from the first
        // payment only.
        return 1;
    }

    private static String transaction(PaymentInfo info) {
        // Full class names are compared ignoring case, as in match.
        return AllocationPaymentImpl.class.getName().equalsIgnoreCase(info.getImplClassName())
                ? AllocationPaymentImpl.transaction() : XferPacker.XFER;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        // A fresh sequence serves as this inquiry's own TRNUID; the payment itself is looked up by
        // its bank detail sequence ID as CLIENTREF.
        return XferPacker.packQuery(transaction(info), info, Sequence.genSequence());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        // parseQuery writes the state onto the request's payments in place; the same list is then
        // returned wrapped.
        XferPacker.parseQuery(transaction(request.getPaymentInfos().get(0)), request.getPaymentInfos(), rspStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        String impl = paymentInfo.getImplClassName();
        return CompanyPaymentImpl.class.getName().equalsIgnoreCase(impl)
                || IndividualPaymentImpl.class.getName().equalsIgnoreCase(impl)
                || AllocationPaymentImpl.class.getName().equalsIgnoreCase(impl);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "XFERINQTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询代付", "QueryPay_Public_Impl_0", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
