package kd.ebg.aqap.banks.hxb.dc.services.payment.authorized;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.services.payment.singlepay.XHJ8016Impl;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 授权付款 (xhj8018): one payment a request, in the single-payment message of XHJ8016Impl; the
 * result is settled by OutterBankQueryPayImpl.
 */
public class AuthorizedPayImpl extends XHJ8016Impl {

    @Override
    public String getBizCode() {
        return "xhj8018";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("授权付款", "AuthorizedPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
