/*
 * Result of both the pay and the queryPay method. Its body is filled with the same PaymentInfo
 * objects the method changed and saved, including payments it refused or did not query.
 */
package kd.ebg.aqap.business.payment.method;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The payments with their states (status, statusName, statusMsg, bankStatus, bankMsg).
 */
public class PayResponse extends EBBankResponse {

    /**
     * Created with the response, so a method can fill getBody() right after construction.
     */
    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        private List<PaymentInfo> paymentInfos = new ArrayList<>(0);

        public List<PaymentInfo> getPaymentInfos() {
            return paymentInfos;
        }

        public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
            this.paymentInfos = paymentInfos;
        }
    }
}
