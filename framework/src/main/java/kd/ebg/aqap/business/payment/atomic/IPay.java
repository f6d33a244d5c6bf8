package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Submits payments to a bank. match says which payments (by sub business type) the class takes.
 */
public interface IPay extends IBankService<BankPayRequest, EBBankPayResponse, PaymentInfo> {

    EBBankPayResponse pay(BankPayRequest request);

    /**
     * How many payments one package may carry; 0 or 1 for one at a time.
     */
    int getBatchSize();

    /**
     * The class that asks the bank for the state of the payments this class submitted.
     */
    Class<? extends IQueryPay> defaultQueryClass();
}
