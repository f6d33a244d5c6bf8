/*
 * Plain holder of the account number and month range that a statement service packs into its bank
 * message; nothing here checks the month format or that startMonth is not after endMonth.
 */
package kd.ebg.aqap.business.balancereconciliation.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * A request for an account's balance statements of the months from startMonth to endMonth
 * (yyyyMM).
 */
public class BankBalanceStatementRequest extends BankRequest {

    /**
     * A bare account number string, where the balance requests carry BankAcnt objects.
     */
    private String accNo;
    private String startMonth;
    private String endMonth;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(String startMonth) {
        this.startMonth = startMonth;
    }

    public String getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(String endMonth) {
        this.endMonth = endMonth;
    }
}
