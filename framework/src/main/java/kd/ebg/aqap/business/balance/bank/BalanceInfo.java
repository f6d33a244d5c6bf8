/*
 * Holds one account's balance figures as a bank service's parse filled them in; BalanceMethod
 * gathers these from every call into its response without changing any field.
 */
package kd.ebg.aqap.business.balance.bank;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Balance of one account as a bank answered it; error holds the reason when the bank gave none.
 */
public class BalanceInfo {
    /**
     * Account the figures belong to; BalanceMethod never sets it, so the parsing service must fill
     * it for the entry to be traced back.
     */
    private BankAcnt bankAcnt;
    /**
     * None of the three amounts is rounded or rescaled here; each keeps the scale the parser gave
     * it, and any may stay null.
     */
    private BigDecimal currentBalance;
    private BigDecimal availableBalance;
    private BigDecimal lastDayAvlBalance;
    /**
     * Moment the balance refers to; in a history answer covering several days it is what tells one
     * account's entries apart.
     */
    private LocalDateTime balanceDateTime;
    /**
     * Kept as the bank wrote it, with no conversion to the request's currency code.
     */
    private String bankCurrency;
    private String error;

    public BankAcnt getBankAcnt() {
        return bankAcnt;
    }

    public void setBankAcnt(BankAcnt bankAcnt) {
        this.bankAcnt = bankAcnt;
    }

    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(BigDecimal currentBalance) {
        this.currentBalance = currentBalance;
    }

    public BigDecimal getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(BigDecimal availableBalance) {
        this.availableBalance = availableBalance;
    }

    public BigDecimal getLastDayAvlBalance() {
        return lastDayAvlBalance;
    }

    public void setLastDayAvlBalance(BigDecimal lastDayAvlBalance) {
        this.lastDayAvlBalance = lastDayAvlBalance;
    }

    public LocalDateTime getBalanceDateTime() {
        return balanceDateTime;
    }

    public void setBalanceDateTime(LocalDateTime balanceDateTime) {
        this.balanceDateTime = balanceDateTime;
    }

    public String getBankCurrency() {
        return bankCurrency;
    }

    public void setBankCurrency(String bankCurrency) {
        this.bankCurrency = bankCurrency;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

}
