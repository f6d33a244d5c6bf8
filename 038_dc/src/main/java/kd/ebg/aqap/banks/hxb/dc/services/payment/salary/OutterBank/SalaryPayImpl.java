package kd.ebg.aqap.banks.hxb.dc.services.payment.salary.OutterBank;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.hxb.dc.utils.Packer;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 跨行代发工资 (xhj1006): a batch in the message of the individual batch payment, answered and settled (by
 * IndividualQueryPayImpl, keyed by package id) the same way.
 */
public class SalaryPayImpl extends IndividualPayImpl {

    @Override
    public String pack(BankPayRequest request) {
        return Packer.packBatch(getBizCode(), request.getPaymentInfos(), true, false);
    }

    @Override
    public String getBizCode() {
        return "xhj1006";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行代发工资", "SalaryPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) && !paymentInfo.is2SameBank();
    }
}
