/*
 * Client answer to "apply", holding the bank's voucher in its body.
 */
package kd.ebg.aqap.business.apply.method;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The voucher the bank gave the application.
 */
public class ApplyResponse extends EBBankResponse {

    /**
     * Starts non-null, so ApplyMethod can set the voucher without checking.
     */
    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        private String thirdVoucher;

        public String getThirdVoucher() {
            return thirdVoucher;
        }

        public void setThirdVoucher(String thirdVoucher) {
            this.thirdVoucher = thirdVoucher;
        }
    }
}
