package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;

/**
 * Base of the payment services: doBiz packs the package, sends it to the bank login's front machine, reads
 * the answer and parses it into the payments' states; any failure leaves as a service exception.
 */
public abstract class AbstractPayImpl extends AbstractImpl implements IPay {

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
    public EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    protected boolean isSalary(PaymentInfo paymentInfo) {
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    /**
     * A payment ("pay") to a company.
     */
    protected boolean isCompany(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !Boolean.TRUE.equals(paymentInfo.getIndividual());
    }

    /**
     * A payment ("pay") to a person.
     */
    protected boolean isIndividual(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && Boolean.TRUE.equals(paymentInfo.getIndividual());
    }

    protected boolean isAllocation(PaymentInfo paymentInfo) {
        return "pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isIncome(PaymentInfo paymentInfo) {
        return "income".equalsIgnoreCase(paymentInfo.getSubBizType());
    }
}
