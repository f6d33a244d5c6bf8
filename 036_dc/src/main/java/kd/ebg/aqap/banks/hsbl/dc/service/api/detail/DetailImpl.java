/*
 * Reads account transactions over the API channel, page by page. doBiz resets page, posts the body
 * that pack builds for that page to the URI held in the detailURI parameter, gathers each page's
 * rows, and stops once page passes the answer's totalPages. The page field is the state that pack
 * and doBiz share, so pack always builds the page that doBiz is at.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.detail;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.HsblMessages;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;

/**
 * 交易明细查询 through the bank's API (detailURI), page by page until totalPages, when the
 * channel is "api".
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    /**
     * The current 1-based page, read by pack; doBiz resets it to 1 before each query.
     */
    private int page = 1;

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        List<DetailInfo> details = new ArrayList<>(16);
        int totalPages;
        page = 1;
        // The first page is always fetched, and a missing totalPages reads as 0, so a single page
        // ends the loop. With totalPages 3, pages 1, 2 and 3 are posted and page ends at 4.
        do {
            JSONObject answer = HsblMessages.answer(HsblMessages.postApi(HsblMetaDataImpl.detailURI, pack(request)));
            details.addAll(HsblMessages.details(request, answer));
            totalPages = answer.getIntValue("totalPages");
            page++;
        } while (page <= totalPages);
        return new EBBankDetailResponse(details);
    }

    @Override
    public boolean match(BankDetailRequest request) {
        return BankBusinessConfig.isApiChannel();
    }

    @Override
    public String pack(BankDetailRequest request) {
        return HsblMessages.detailRequest(request, page);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String response) {
        // Reads a single answer without paging; doBiz does not go through here.
        return new EBBankDetailResponse(HsblMessages.details(request, HsblMessages.answer(response)));
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "transactions";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("API交易明细查询", "DetailImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
