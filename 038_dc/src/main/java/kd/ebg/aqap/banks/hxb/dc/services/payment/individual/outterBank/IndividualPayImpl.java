package kd.ebg.aqap.banks.hxb.dc.services.payment.individual.outterBank;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.utils.Packer;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 跨行批量对私付款 (xhj1003): a batch in the message of the individual batch payment, answered and settled (by
 * IndividualQueryPayImpl, keyed by package id) the same way.
 */
public class IndividualPayImpl extends kd.ebg.aqap.banks.hxb.dc.services.payment.individual.IndividualPayImpl {

    @Override
    public String pack(BankPayRequest request) {
        return Packer.packBatch(getBizCode(), request.getPaymentInfos(), true, true);
    }

    @Override
    public String getBizCode() {
        return "xhj1003";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行批量对私付款", "IndividualPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2Individual() && !paymentInfo.is2SameBank();
    }
}
