/*
 * What DetailMethod returns: a body whose transaction list holds the past days followed by today.
 */
package kd.ebg.aqap.business.detail.method;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The account's transactions, oldest first.
 */
public class DetailResponse extends EBBankResponse {

    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        /**
         * Starts empty, so a response with no transactions has an empty list rather than null.
         */
        private List<DetailInfo> details = new ArrayList<>(0);

        public List<DetailInfo> getDetails() {
            return details;
        }

        public void setDetails(List<DetailInfo> details) {
            this.details = details;
        }
    }
}
