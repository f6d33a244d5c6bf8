/*
 * Holds a bank keyword and its settlement account number as two strings, with plain accessors and
 * no checks; either stays null until set.
 */
package kd.ebg.aqap.common.model.entity.settleBankAccNo;

/**
 * A settlement bank keyword and its settlement account (clearing) number.
 */
public class SettleBankAccNoEntity {
    private String bankKey;
    private String settleAccno;

    public String getBankKey() {
        return bankKey;
    }

    public void setBankKey(String bankKey) {
        this.bankKey = bankKey;
    }

    public String getSettleAccno() {
        return settleAccno;
    }

    public void setSettleAccno(String settleAccno) {
        this.settleAccno = settleAccno;
    }

}
