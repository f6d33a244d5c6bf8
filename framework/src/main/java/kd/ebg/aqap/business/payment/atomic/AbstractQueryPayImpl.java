package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;

/**
 * Base of the payment state queries: doBiz packs the package, sends it to the bank login's front machine, reads
 * the answer and parses it into the payments' states; any failure leaves as a service exception.
 */
public abstract class AbstractQueryPayImpl extends AbstractImpl implements IQueryPay {

    public abstract String pack(BankPayRequest request);

    public abstract EBBankPayResponse parse(BankPayRequest request, String response);

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        try {
            setProcessFlag(PROCESS_PACK);
            String message = pack(request);
            String response = sendAndReceive(message);
            setProcessFlag(PROCESS_PARSE);
            EBBankPayResponse parsed = parse(request, response);
            return parsed == null ? new EBBankPayResponse(request.getPaymentInfos()) : parsed;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public EBBankPayResponse queryPay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }
}
