/*
 * Sends a PP payment through the front single-payment flow of HsblFrontPayImpl, with
 * PPQueryPayImpl as its status query and "PP" as both payment type and business code.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.HsblFrontPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * PP付款 (PP) through the front machine; settled by PPQueryPayImpl.
 */
public class PaymentImpl extends HsblFrontPayImpl {

    @Override
    protected String paymentType() {
        return "PP";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // A null use is rejected before trim is called; "PP" in any case and with surrounding
        // spaces matches, and the sub business type is not checked.
        return paymentInfo.getUseCN() != null && "PP".equalsIgnoreCase(paymentInfo.getUseCN().trim());
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return PPQueryPayImpl.class;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("PP付款", "PaymentImpl_oversea_pp", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
