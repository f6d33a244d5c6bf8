package kd.ebg.aqap.business.balance.method;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * A balance request from a business system: the header's account (and any more accounts of the
 * same bank login) for the days from startDate to endDate (today when they are left out).
 */
public class BalanceRequest extends BankRequest {

    private Body body = new Body();

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {

        private LocalDate startDate;
        private LocalDate endDate;
        private List<String> accNos = new ArrayList<>(0);

        public LocalDate getStartDate() {
            return startDate;
        }

        public void setStartDate(LocalDate startDate) {
            this.startDate = startDate;
        }

        public LocalDate getEndDate() {
            return endDate;
        }

        public void setEndDate(LocalDate endDate) {
            this.endDate = endDate;
        }

        public List<String> getAccNos() {
            return accNos;
        }

        public void setAccNos(List<String> accNos) {
            this.accNos = accNos;
        }
    }
}
