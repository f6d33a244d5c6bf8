package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * A balance request to a bank: the account of the header (or the accounts of a batch), the
 * currency and, for history balances, the days.
 */
public class BankBalanceRequest extends BankRequest {

    private LocalDate startDate;
    private LocalDate endDate;
    private List<BankAcnt> bankAcntList = new ArrayList<>(1);
    private String currency;
    private String extData;

    /**
     * The account asked about (the header's).
     */
    public BankAcnt getAcnt() {
        return getHeader() == null ? null : getHeader().getAcnt();
    }

    /**
     * The currency in the bank's code (the header's), or else the request's currency.
     */
    public String getBankCurrency() {
        if (getHeader() != null && getHeader().getBankCurrency() != null) {
            return getHeader().getBankCurrency();
        }
        return currency;
    }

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

    public List<BankAcnt> getBankAcntList() {
        return bankAcntList;
    }

    public void setBankAcntList(List<BankAcnt> bankAcntList) {
        this.bankAcntList = bankAcntList;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
