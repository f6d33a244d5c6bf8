package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * A bank's payment router: before payments are packed, appendData gives each one the pay class
 * (implClassName), maybe the query class, and the package key payments are grouped by.
 */
public interface IPretreat extends IBankService<BankPayRequest, EBBankPayResponse, PaymentInfo> {

    void appendData(PaymentInfo paymentInfo);

    BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo);

    /**
     * The name of the calling method, for the route trace.
     */
    default String getMethodName() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        return stack.length > 2 ? stack[2].getClassName() + "." + stack[2].getMethodName() : "";
    }
}
