/*
 * Queries historical balances by sending one request per calendar day in the requested range and
 * merging the parsed balances into one response. doBiz drives the loop. For each day it builds a
 * body with Packer under this class's business code, posts it through ApiUtils, and hands the
 * reply to parse. parse turns the reply into a Root via Parser and lets Parser.analyse map it to
 * balances. A failure on any day aborts the whole range and surfaces as a service exception.
 */
package kd.ebg.aqap.banks.bsz.dc.services.balance;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bsz.dc.bean.Root;
import kd.ebg.aqap.banks.bsz.dc.helper.Packer;
import kd.ebg.aqap.banks.bsz.dc.helper.Parser;
import kd.ebg.aqap.banks.bsz.dc.utils.ApiUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);

    @Override
    public String pack(BankBalanceRequest bankRequest) {
        return null;
    }

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest bankRequest) {
        List<BalanceInfo> balanceInfoList = new ArrayList<>(8);
        try {
            LocalDate startDate = bankRequest.getStartDate();
            LocalDate endDate = bankRequest.getEndDate();
            // The range is inclusive: a start of the 1st and an end of the 3rd gives three
            // requests. If the start is already after the end, no request is sent and an empty
            // response is returned.
            while (!startDate.isAfter(endDate)) {
                Map<String, Object> bodyMap = Packer.getSendObject(bankRequest, this.getBizCode());
                logger.info("请求报文：{}", bodyMap.toString());
                String responseStr = ApiUtils.doPostRequest(bodyMap);
                logger.info("响应报文：{}", responseStr);
                balanceInfoList.addAll(parse(bankRequest, responseStr).getBalances());
                startDate = startDate.plusDays(1);
                // Writes the advanced date back into the request because the next day's body is
                // built from the request object itself. As a result, the caller's request is left
                // with a start date one day past the end date.
                bankRequest.setStartDate(startDate);
            }
            return new EBBankBalanceResponse(balanceInfoList);
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            logger.error("查询余额出现异常:" + e.getMessage());
            String errorMsg = ResManager.loadKDString("查询余额出现异常", "TodayBalanceImpl_0","ebg-aqap-banks-bsz-dc", new Object[0]);
            if (!StringUtils.isEmpty(e.getMessage()))
                errorMsg = String.format(ResManager.loadKDString("查询余额出现异常:%s", "TodayBalanceImpl_1", "ebg-aqap-banks-bsz-dc", new Object[0]), new Object[]{e.getMessage()});
            // Balances already collected for earlier days are discarded; the exception carries the
            // original message when that message is non-empty.
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String response) {
        try {
            Root root = Parser.getRecvObject(response, this.getBizCode());
            // The cast assumes Parser.analyse returns a balance response for this business code;
            // any other type throws ClassCastException and is reported as a historical-balance
            // error.
            return (EBBankBalanceResponse) Parser.analyse(this.getBizCode(), request, root);
        } catch (Exception e) {
            logger.error("查询历史余额异常：" + e.getMessage(),e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询历史余额异常：%s", "","ebg-aqap-banks-bsz-dc", new Object[0]), e.getMessage()), e);
        }
    }
    @Override
    public String getDeveloper() {
        return "cw";
    }

    @Override
    public String getBizCode() {
        return "OPCB000063";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "","ebg-aqap-banks-bsz-dc", new Object[0]);
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }
}
