package kd.ebg.aqap.banks.hxb.dc.services.payment.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.hxb.dc.utils.Packer;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 同行代发工资 (xhj1005): a batch in the message of the individual batch payment, answered and settled (by
 * IndividualQueryPayImpl, keyed by package id) the same way.
 */
public class SalaryPayImpl extends IndividualPayImpl {

    @Override
    public String pack(BankPayRequest request) {
        return Packer.packBatch(getBizCode(), request.getPaymentInfos(), false, false);
    }

    @Override
    public String getBizCode() {
        return "xhj1005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("同行代发工资", "SalaryPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2SameBank();
    }
}
