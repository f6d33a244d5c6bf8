package kd.ebg.aqap.banks.hxb.dc.services.payment.company.innerBank;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.services.payment.singlepay.XHJ8016Impl;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 同行转账 (xhj0016): one payment a request, in the single-payment message of XHJ8016Impl; the
 * result is settled by OutterBankQueryPayImpl.
 */
public class InnerBankPayImpl extends XHJ8016Impl {

    @Override
    public String getBizCode() {
        return "xhj0016";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("同行转账", "InnerBankPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !paymentInfo.is2Individual() && paymentInfo.is2SameBank();
    }
}
