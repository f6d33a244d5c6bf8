/*
 * Client answer to "queryApply"; QueryApplyMethod fills its body from the bank's answer.
 */
package kd.ebg.aqap.business.apply.method;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The state of the application.
 */
public class QueryApplyResponse extends EBBankResponse {

    /**
     * Non-null by default, so the method writes into it directly, and it stays empty when the bank
     * returned nothing.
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
        /**
         * Falls back to the queried account when the bank's answer leaves it out.
         */
        private String accNo;
        private String zuID;
        /**
         * Copied unchanged from the bank's answer and not interpreted here.
         */
        private String status;
        /**
         * Copied unchanged, together with the status.
         */
        private String desc;
        private String bsnStr;

        public String getThirdVoucher() {
            return thirdVoucher;
        }

        public void setThirdVoucher(String thirdVoucher) {
            this.thirdVoucher = thirdVoucher;
        }

        public String getAccNo() {
            return accNo;
        }

        public void setAccNo(String accNo) {
            this.accNo = accNo;
        }

        public String getZuID() {
            return zuID;
        }

        public void setZuID(String zuID) {
            this.zuID = zuID;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getBsnStr() {
            return bsnStr;
        }

        public void setBsnStr(String bsnStr) {
            this.bsnStr = bsnStr;
        }
    }
}
