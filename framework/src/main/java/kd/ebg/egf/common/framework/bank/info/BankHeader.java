package kd.ebg.egf.common.framework.bank.info;

import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Header of a request to a bank: the business header plus the account the bank is asked about and
 * the currency in the bank's own code.
 */
public class BankHeader extends EBHeader {

    private BankAcnt acnt;
    private String bankCurrency;

    /**
     * The customer of the request (the header's customId).
     */
    public String getCustomerID() {
        return getCustomId();
    }

    public BankAcnt getAcnt() {
        return acnt;
    }

    public void setAcnt(BankAcnt acnt) {
        this.acnt = acnt;
    }

    public String getBankCurrency() {
        return bankCurrency;
    }

    public void setBankCurrency(String bankCurrency) {
        this.bankCurrency = bankCurrency;
    }
}
