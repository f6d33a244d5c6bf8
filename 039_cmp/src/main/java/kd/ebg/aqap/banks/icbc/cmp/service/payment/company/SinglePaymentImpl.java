package kd.ebg.aqap.banks.icbc.cmp.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Corporate payment sent one per packet through the payment instruction (PAYENT), when the bank property icbc_cmp_isSinglePay asks for it:
 * CompanyPayImpl with one payment a packet.
 */
public class SinglePaymentImpl extends CompanyPayImpl {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对公支付指令单笔提交(PAYENT)", "SinglePaymentImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }

    /**
     * The payments PretreatmentImpl routed to this class.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return SinglePaymentImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName());
    }
}
