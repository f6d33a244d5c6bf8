package kd.ebg.aqap.banks.cmbc.dc.services.payment.virtual.batch;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.BankBusinessConfig;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Merged payments of a virtual account: the batch transfer file (batchXfer) of the virtual
 * account, settled by the batch transfer query.
 */
public class PaymentImpl extends kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.PaymentImpl {

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2Merge()
                && BankBusinessConfig.isVirtualAccount(paymentInfo.getAccNo());
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("虚拟账户批量付款", "PaymentImpl_virtual_batch", "ebg-aqap-banks-cmbc-dc", new Object[0]);
    }
}
