package kd.ebg.aqap.business.payment.atomic;

import java.util.List;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.Rule;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * A bank's checks of a payment before it is sent: a payment that breaks a rule fails with the
 * rule's message and is not sent. Registered with the bank's service classes.
 */
public abstract class AbstractCheckImpl implements IBankService<BankPayRequest, EBBankPayResponse, PaymentInfo> {

    /**
     * The rules the payment is held to, each with whether it passed.
     */
    public abstract List<Rule> rule(PaymentInfo paymentInfo);

    /**
     * A check sends nothing to the bank.
     */
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
