/*
 * Sends a TT payment through the front single-payment flow of HsblFrontPayImpl and names
 * BorderQueryPayImpl as its status query; the inherited getBizCode returns paymentType, so the
 * code is "TT".
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.border;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.HsblFrontPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 跨境付款 (TT) through the front machine; settled by BorderQueryPayImpl.
 */
public class PaymentImpl extends HsblFrontPayImpl {

    @Override
    protected String paymentType() {
        return "TT";
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Unlike the ACH, CHQ and PP classes, this one also needs sub business type "pay"; the use
        // is trimmed and compared without case, in line with PretreatmentImpl's normalisation.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.getUseCN() != null
                && "TT".equalsIgnoreCase(paymentInfo.getUseCN().trim());
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return BorderQueryPayImpl.class;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨境付款", "PaymentImpl_border", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
