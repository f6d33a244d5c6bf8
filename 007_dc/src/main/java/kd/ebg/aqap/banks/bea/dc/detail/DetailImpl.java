/*
 * Runs transaction detail queries, business code 2301, page by page. pack sends the current page
 * tag and moves the stored tag on by 50. parse reads the reply to decide whether paging stops,
 * then turns its records into detail rows. The current-page and last-page state lives in the base
 * class and carries over from one pack/parse pair to the next.
 */
package kd.ebg.aqap.banks.bea.dc.detail;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bea.dc.utils.BeaPacker;
import kd.ebg.aqap.banks.bea.dc.utils.BeaParser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    @Override
    public boolean isSupportPage() {
        // 如果实现分页明细，这里需要重写
        return true;
    }

    @Override
    public String pack(BankDetailRequest request) {
        // The tag acts as a start record: "1" is sent as "1" while "51" is stored for the next
        // call, then "101". A non-numeric tag throws NumberFormatException.
        String currentPage = getCurrentPage();
        int page = Integer.parseInt(currentPage);
        setCurrentPage(DetailPage.getNextPageTag(currentPage));
        return BeaPacker.packDetail(request, String.valueOf(page));
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        // The reply is parsed twice, once here for retCode and TOTAL_NUM and again by BeaParser
        // for the rows.
        boolean lastPage = DetailPage.isLastPage(responseStr);
        setLastPage(lastPage);  //判断本次是不是最后一页
        List<DetailInfo> list = BeaParser.parseDetail(request, responseStr);
        return new EBBankDetailResponse(list);
    }


    @Override
    public String getDeveloper() {
        return "kingdee";
    }

    @Override
    public String getBizCode() {
        return "2301";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易明细查询(2301)", "DetailImpl_0", "ebg-aqap-banks-bea-dc");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);

        factory.setUri("/bcdlserver/bcdlserverServlet");
        factory.setHttpHeader("Content-Type", "application/xml;charset=" + RequestContextUtils.getCharset());
    }
}
