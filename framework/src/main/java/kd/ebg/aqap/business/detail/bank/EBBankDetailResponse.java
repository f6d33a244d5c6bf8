/*
 * Returned by a detail service for one page or for the whole range; AbstractDetailImpl's paging
 * doBiz joins the pages' transactions into one of these and marks it as the last page.
 */
package kd.ebg.aqap.business.detail.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The transactions a bank gave, with where to continue when it answers page by page.
 */
public class EBBankDetailResponse extends EBBankResponse {

    private List<DetailInfo> details = new ArrayList<>(0);
    /**
     * Defaults to true, so a response built without setting it reads as the last page.
     */
    private boolean lastPage = true;
    private int pageNum;
    private String nextPageTag;

    public EBBankDetailResponse() {
    }

    /**
     * Keeps the given list itself without copying it.
     */
    public EBBankDetailResponse(List<DetailInfo> details) {
        this.details = details;
    }

    public List<DetailInfo> getDetails() {
        return details;
    }

    public void setDetails(List<DetailInfo> details) {
        this.details = details;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getNextPageTag() {
        return nextPageTag;
    }

    public void setNextPageTag(String nextPageTag) {
        this.nextPageTag = nextPageTag;
    }
}
