/*
 * Holds the payments after a pay or query call; AbstractPayImpl and AbstractQueryPayImpl build one
 * from the request's own payments when parse returns null.
 */
package kd.ebg.aqap.business.payment.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The payments of a package with the states the bank's answer gave them.
 */
public class EBBankPayResponse extends EBBankResponse {

    /**
     * Empty by default, so a response built without payments reports none.
     */
    private List<PaymentInfo> paymentInfos = new ArrayList<>(0);

    public EBBankPayResponse() {
    }

    /**
     * Keeps the given list reference itself, so when it is built from getPaymentInfos() its
     * payments are the request's own objects.
     */
    public EBBankPayResponse(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    public List<PaymentInfo> getPaymentInfos() {
        return paymentInfos;
    }

    public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }
}
