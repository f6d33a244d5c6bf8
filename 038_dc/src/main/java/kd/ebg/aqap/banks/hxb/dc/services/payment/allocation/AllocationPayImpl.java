package kd.ebg.aqap.banks.hxb.dc.services.payment.allocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.services.payment.company.innerBank.InnerBankPayImpl;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 头寸调拨 (xhj0016): one payment a request, in the single-payment message of InnerBankPayImpl; the
 * result is settled by OutterBankQueryPayImpl.
 */
public class AllocationPayImpl extends InnerBankPayImpl {

    @Override
    public String getBizCode() {
        return "xhj0016";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("头寸调拨", "AllocationPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType());
    }
}
