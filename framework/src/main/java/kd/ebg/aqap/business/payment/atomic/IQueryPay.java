package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Asks a bank for the state of submitted payments.
 */
public interface IQueryPay extends IBankService<BankPayRequest, EBBankPayResponse, PaymentInfo> {

    EBBankPayResponse queryPay(BankPayRequest request);

    /**
     * How many payments one query may carry; 0 or 1 for one at a time.
     */
    int getBatchSize();
}
