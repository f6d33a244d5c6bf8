/*
 * Online payment that inherits the company Xfer flow and changes packing, matching and the
 * description. pack sets the third PaymentPacker argument to "2" for an individual payee and "1"
 * otherwise. match takes any pay payment whenever BankBusinessConfig.isUseOnlinePay is true, so
 * such payments can meet other pay classes' tests too.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.online;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.dc.services.payment.PaymentPacker;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 在线支付: a single transfer (Xfer) like the company one, settled by qryXfer.
 */
public class PaymentImpl extends kd.ebg.aqap.banks.cmbc.dc.services.payment.company.PaymentImpl {

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        return PaymentPacker.packPayMsg(info, "Xfer", info.is2Individual() ? "2" : "1");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && BankBusinessConfig.isUseOnlinePay();
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("在线支付", "PaymentImpl_online", "ebg-aqap-banks-cmbc-dc", new Object[0]);
    }
}
