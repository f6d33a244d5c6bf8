package kd.ebg.aqap.business.apply.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * An application to a bank for an agreement on an account (e-statement, open platform access):
 * applyType "A" signs, another type cancels; the customer's identity (IDNo, group ZuID) and the
 * business string (bsnStr) the bank asks for.
 */
public class BankApplyRequest extends BankRequest {

    private String applyType;
    private String accountNo;
    private String IDNo;
    private String zuID;
    private String bsnStr;

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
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

    /**
     * The account applied for (the header's).
     */
    public BankAcnt getAcnt() {
        return getHeader() == null ? null : getHeader().getAcnt();
    }
}
