/*
 * Sends an ACH payment through the front single-payment flow of HsblFrontPayImpl, with
 * AchQueryPayImpl as its status query and "ACH" as both payment type and business code.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.HsblFrontPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * ACH付款 (ACH) through the front machine; settled by AchQueryPayImpl.
 */
public class PaymentImpl extends HsblFrontPayImpl {

    @Override
    protected String paymentType() {
        return "ACH";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // A null use is rejected before trim is called; "ACH" in any case and with surrounding
        // spaces matches, and the sub business type is not checked.
        return paymentInfo.getUseCN() != null && "ACH".equalsIgnoreCase(paymentInfo.getUseCN().trim());
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return AchQueryPayImpl.class;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("ACH付款", "PaymentImpl_oversea_ach", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
