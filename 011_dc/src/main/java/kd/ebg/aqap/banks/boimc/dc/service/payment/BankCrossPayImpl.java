/*
 * Sends a cross-bank transfer by reusing BankInnerPayImpl's message builder and answer reader
 * under its own trade code. The platform then asks BankCrossQueryPayImpl for the result.
 */
package kd.ebg.aqap.banks.boimc.dc.service.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Cross-bank transfer, trade code B2EOuterTrs: the same message as the same-bank transfer, with
 * the payee bank's name and CNAPS number; its result is read by BankCrossQueryPayImpl.
 */
public class BankCrossPayImpl extends AbstractPayImpl implements IPay {

    /**
     * One payment per request, which is why pack reads only the first entry.
     */
    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return BankCrossQueryPayImpl.class;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "B2EOuterTrs";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("跨行转账", "BankCrossPayImpl_0", "ebg-aqap-banks-boimc-dc", new Object[0]);
    }

    /**
     * Never accepts a payment by itself, yet the test shows that capital-allocation payments to
     * another bank are still routed here.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        new PaymentChecker().check4Payment(paymentInfos);
        // The payee bank name and CNAPS number are sent as given, or empty when missing.
        return BankInnerPayImpl.packTransfer(getBizCode(), paymentInfos.get(0));
    }

    public EBBankPayResponse parse(BankPayRequest request, String resp) {
        return BankInnerPayImpl.parseTransfer(request, resp);
    }
}
