package kd.ebg.aqap.banks.bcs.dc.service.payment.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 代发工资 (300002) to accounts of other banks: the same batch message with cross_flag 1, each
 * record naming the payee's bank.
 */
public class BCSSalaryPayImpl extends SalaryPayImpl {

    @Override
    protected boolean otherBank() {
        return true;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行代发工资(300002)", "BCSSalaryPayImpl_0", "ebg-aqap-banks-bcs-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) && !paymentInfo.is2SameBank();
    }
}
