/*
 * Sends a CHQ payment through the front single-payment flow of HsblFrontPayImpl, with
 * CheckQueryPayImpl as its status query and "CHQ" as both payment type and business code.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.HsblFrontPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 支票付款 (CHQ) through the front machine; settled by CheckQueryPayImpl.
 */
public class PaymentImpl extends HsblFrontPayImpl {

    @Override
    protected String paymentType() {
        return "CHQ";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // A null use is rejected before trim is called; "CHQ" in any case and with surrounding
        // spaces matches, and the sub business type is not checked.
        return paymentInfo.getUseCN() != null && "CHQ".equalsIgnoreCase(paymentInfo.getUseCN().trim());
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CheckQueryPayImpl.class;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支票付款", "PaymentImpl_oversea_check", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
