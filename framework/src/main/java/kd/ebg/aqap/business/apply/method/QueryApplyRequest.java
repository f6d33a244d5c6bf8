/*
 * Client query of an application's state, keyed by the voucher the apply call returned.
 */
package kd.ebg.aqap.business.apply.method;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * A query of the state of an application by its voucher.
 */
public class QueryApplyRequest extends BankRequest {

    /**
     * Initialised non-null, although QueryApplyMethod also copes with a body set to null.
     */
    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        /**
         * Voucher from ApplyResponse, passed unchanged to the bank.
         */
        private String thirdVoucher;
        private String zuID;

        public String getThirdVoucher() {
            return thirdVoucher;
        }

        public void setThirdVoucher(String thirdVoucher) {
            this.thirdVoucher = thirdVoucher;
        }

        public String getZuID() {
            return zuID;
        }

        public void setZuID(String zuID) {
            this.zuID = zuID;
        }
    }
}
