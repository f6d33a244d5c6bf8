package kd.ebg.aqap.business.apply.method;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * An application for an agreement on the header's account (applyType "A" signs, another type
 * cancels), with the identity and business string the bank asks for.
 */
public class ApplyRequest extends BankRequest {

    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        private String applyType;
        private String IDNo;
        private String zuID;
        private String bsnStr;

        public String getApplyType() {
            return applyType;
        }

        public void setApplyType(String applyType) {
            this.applyType = applyType;
        }

        public String getIDNo() {
            return IDNo;
        }

        public void setIDNo(String IDNo) {
            this.IDNo = IDNo;
        }

        public String getZuID() {
            return zuID;
        }

        public void setZuID(String zuID) {
            this.zuID = zuID;
        }

        public String getBsnStr() {
            return bsnStr;
        }

        public void setBsnStr(String bsnStr) {
            this.bsnStr = bsnStr;
        }
    }
}
