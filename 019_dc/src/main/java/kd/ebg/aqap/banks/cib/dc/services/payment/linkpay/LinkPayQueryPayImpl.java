/*
 * Queries the result of a link payment one payment at a time. pack has XferPacker build the
 * inquiry under a fresh message sequence, and parse lets XferPacker set each payment's state from
 * the reply before the same list is returned.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.linkpay;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.payment.XferPacker;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 联动代付查询 (LINKPAYINQTRNRQ): the status of a link payment by its client reference.
 */
public class LinkPayQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // This is the same service path as the bank's other payment classes.
        factory.setUri("/online/FOX4Securities");
    }

    @Override
    public int getBatchSize() {
        // Only one payment is queried per message, matching the get(0) in pack.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        // A new sequence is used for each query, so repeated inquiries for the same payment carry
        // distinct message IDs; the payment itself is identified from the PaymentInfo passed to
        // packQuery.
        return XferPacker.packQuery(XferPacker.LINKPAY, request.getPaymentInfos().get(0), Sequence.genSequence());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        XferPacker.parseQuery(XferPacker.LINKPAY, request.getPaymentInfos(), rspStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // This query takes only payments whose recorded implementation class name equals
        // LinkPaymentImpl's, compared ignoring case.
        return LinkPaymentImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "LINKPAYINQTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("联动代付查询", "LinkPayQueryPayImpl_0", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
