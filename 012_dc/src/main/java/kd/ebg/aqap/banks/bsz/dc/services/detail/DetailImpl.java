/*
 * Fetches account transaction details page by page and serves both current and historical detail
 * queries through the same loop. processDetail resets the inherited page counter and last-page
 * flag, then calls doBiz repeatedly. doBiz adds the page size and current page to the body built
 * by Packer and posts it. parse checks with DetailPage whether the reply is the last page, sets
 * the flag, and maps the reply to detail records through Parser. The page counter and flag are
 * instance state shared by these methods, so overlapping queries on one instance would interfere.
 */
package kd.ebg.aqap.banks.bsz.dc.services.detail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bsz.dc.bean.Root;
import kd.ebg.aqap.banks.bsz.dc.helper.Packer;
import kd.ebg.aqap.banks.bsz.dc.helper.Parser;
import kd.ebg.aqap.banks.bsz.dc.utils.ApiUtils;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);
    /**
     * Rows requested per page, sent as PAGE_ROW_COUNT in every request body.
     */
    final static int PAGE_SIZE = 50;

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        List<DetailInfo> detailInfos = processDetail(request);
        return new EBBankDetailResponse(detailInfos);
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        List<DetailInfo> detailInfos = processDetail(request);
        return new EBBankDetailResponse(detailInfos);
    }

    private List<DetailInfo> processDetail(BankDetailRequest request) {
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        // Reset at the start of each query so that a previous run's page number and last-page flag
        // do not carry over.
        this.setCurrentPage("1");
        boolean lastPage = false;
        this.setLastPage(lastPage);
        // The loop exits only when parse sets the last-page flag; an exception from doBiz leaves
        // the loop by propagating, discarding the pages already collected.
        while (!lastPage) {
            EBBankDetailResponse response = doBiz(request);
            // A null response or null detail list is skipped, so a page without records does not
            // abort the collection.
            if (Objects.nonNull(response) && Objects.nonNull(response.getDetails())) {
                detailInfos.addAll(response.getDetails());
            }
            // The page number is kept as a string. After page 1 is read it becomes "2", which
            // doBiz sends on the next pass. It is still incremented after the last page, but the
            // loop stops right after.
            this.setCurrentPage(Integer.parseInt(getCurrentPage()) + 1);
            lastPage = this.isLastPage();
        }
        return detailInfos;
    }

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest bankRequest) {
        try {
            Map<String, Object> bodyMap = Packer.getSendObject(bankRequest, this.getBizCode());
            bodyMap.put("PAGE_ROW_COUNT", PAGE_SIZE);
            bodyMap.put("CURRENT_PAGE", this.getCurrentPage());
            logger.info("请求报文：{}", bodyMap.toString());
            String responseStr = ApiUtils.doPostRequest(bodyMap);
            logger.info("响应报文：{}", responseStr);
            return parse(bankRequest, responseStr);
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            logger.error("查询明细出现异常:" + e.getMessage());
            String errorMsg = ResManager.loadKDString("查询明细出现异常", "DetailImpl_0", "ebg-aqap-banks-bsz-dc", new Object[0]);
            if (!StringUtils.isEmpty(e.getMessage())) {
                errorMsg = String.format(ResManager.loadKDString("查询明细出现异常:%s", "DetailImpl_1", "ebg-aqap-banks-bsz-dc", new Object[0]), new Object[]{e.getMessage()});
            }
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    @Override
    public String pack(BankDetailRequest request) {
        return null;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String response) {
        List<DetailInfo> detailList = new ArrayList<>(16);
        try {
            // The last-page check runs before parsing, so the flag is set even if parsing then
            // fails.
            if (DetailPage.isLastPage(response, this.getCurrentPage())) {
                this.setLastPage(true);
            }
            Root root = Parser.getRecvObject(response, this.getBizCode());
            // A non-list result throws ClassCastException here and is reported as a parse error;
            // the element type is not checked by this unchecked cast.
            detailList = (List<DetailInfo>) Parser.analyse(this.getBizCode(), request, root);
            return new EBBankDetailResponse(detailList);
        } catch (Exception e) {
            // Marks the query finished on failure, so the shared flag does not suggest more pages
            // remain for a query that has stopped.
            this.setLastPage(true);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析交易明细报文异常：%s", "DetailImpl_2", "ebg-aqap-banks-bsz-dc", new Object[0]), e.getMessage()),e);
        }
    }

    @Override
    public String getDeveloper() {
        return "lw";
    }

    @Override
    public String getBizCode() {
        return "OPCB000024";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("明细查询接口", "DetailImpl_3", "ebg-aqap-banks-bsz-dc", new Object[0]);
    }
}
