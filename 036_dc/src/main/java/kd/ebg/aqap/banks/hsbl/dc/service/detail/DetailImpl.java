/*
 * Fetches transaction details over the front channel one page at a time. pack sends the current
 * page number through HsblMessages.detailRequest. parse reads totalPages from the answer, marks
 * whether this is the last page and moves the page counter on. The page counter held by
 * AbstractDetailImpl is the state that pack and parse share, so each parse must follow its own
 * pack.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.detail;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.HsblMessages;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 交易明细查询 through the front machine of the bank login, paged by the framework (1-based pages
 * until totalPages), when the channel is "front".
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    @Override
    public boolean match(BankDetailRequest request) {
        return !BankBusinessConfig.isApiChannel();
    }

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        HsblMessages.configFactory(factory, HsblMetaDataImpl.detailURI);
    }

    @Override
    public String pack(BankDetailRequest request) {
        // A stored page of "0" means paging has not started, so it is moved to 1 and the first
        // request asks for page 1; Integer.parseInt throws if the stored page is not a number.
        if ("0".equals(getCurrentPage())) {
            setCurrentPage(1);
        }
        return HsblMessages.detailRequest(request, Integer.parseInt(getCurrentPage()));
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String response) {
        JSONObject answer = HsblMessages.answer(response);
        int current = Integer.parseInt(getCurrentPage());
        // Example: with totalPages 3, pages 1 and 2 leave lastPage false and page 3 sets it; if
        // totalPages is missing, fastjson's getIntValue gives 0, so the first page is also the
        // last.
        setLastPage(current >= answer.getIntValue("totalPages"));
        setCurrentPage(current + 1);
        return new EBBankDetailResponse(HsblMessages.details(request, answer));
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
        return ResManager.loadKDString("前置机交易明细查询", "DetailImpl_1", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
