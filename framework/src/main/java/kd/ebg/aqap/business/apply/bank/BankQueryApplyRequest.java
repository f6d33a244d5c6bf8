/*
 * Bank-side state query: the voucher, account number and group ID copied in by QueryApplyMethod.
 */
package kd.ebg.aqap.business.apply.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * A query of the state of an application, by the voucher the bank gave it (thirdVoucher).
 */
public class BankQueryApplyRequest extends BankRequest {

    /**
     * The voucher returned from an earlier application.
     */
    private String thirdVoucher;
    /**
     * Taken from the context's bank account, or else from the client header's account number.
     */
    private String accountNo;
    private String zuID;

    public String getThirdVoucher() {
        return thirdVoucher;
    }

    public void setThirdVoucher(String thirdVoucher) {
        this.thirdVoucher = thirdVoucher;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getZuID() {
        return zuID;
    }

    public void setZuID(String zuID) {
        this.zuID = zuID;
    }

    /**
     * Returns null when no header is set, rather than failing.
     */
    public BankAcnt getAcnt() {
        return getHeader() == null ? null : getHeader().getAcnt();
    }
}
