package kd.ebg.aqap.business.payment.method;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * Payments from a business system under its batch serial number; each payment carries its own
 * detail serial number, accounts and amount.
 */
public class PayRequest extends BankRequest {

    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        private String batchSeqId;
        private List<PaymentInfo> paymentInfos = new ArrayList<>(0);

        public String getBatchSeqId() {
            return batchSeqId;
        }

        public void setBatchSeqId(String batchSeqId) {
            this.batchSeqId = batchSeqId;
        }

        public List<PaymentInfo> getPaymentInfos() {
            return paymentInfos;
        }

        public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
            this.paymentInfos = paymentInfos;
        }
    }
}
