package kd.ebg.aqap.business.detail.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * A detail (transaction list) request to a bank: the header's account, the days, and the page to
 * continue from when the bank answers page by page.
 */
public class BankDetailRequest extends BankRequest {

    private LocalDate startDate;
    private LocalDate endDate;
    private String nextPageTag;
    private int pageNum;

    public BankAcnt getAcnt() {
        return getHeader() == null ? null : getHeader().getAcnt();
    }

    public String getBankCurrency() {
        return getHeader() == null ? null : getHeader().getBankCurrency();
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

    public String getNextPageTag() {
        return nextPageTag;
    }

    public void setNextPageTag(String nextPageTag) {
        this.nextPageTag = nextPageTag;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
