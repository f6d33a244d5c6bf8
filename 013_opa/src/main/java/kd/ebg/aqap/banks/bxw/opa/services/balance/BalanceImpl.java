/*
 * Fetches account balances for each day in a requested date range, sending one SDK request per
 * day. Each reply becomes one BalanceInfo. doBiz reads the channel and app ID from bank parameters
 * stored under BxwOpaMetaDataImpl's keys. It sends each request through XWUtil.send with the
 * caller's custom ID, then requires both a successful transport response and a deal_result of "0".
 * It takes cur_avail_bal for today or later and his_avail_bal for earlier days. All request
 * building and response reading happen inside doBiz.
 */
package kd.ebg.aqap.banks.bxw.opa.services.balance;

import com.alibaba.fastjson.JSONObject;
import com.xwbank.sdk.entity.querybalance.QueryBalanceInfo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bxw.opa.BxwOpaMetaDataImpl;
import kd.ebg.aqap.banks.bxw.opa.services.utils.XWBResponse;
import kd.ebg.aqap.banks.bxw.opa.services.utils.XWUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 新网银行实现余额服务类
 *
 */
public class BalanceImpl extends AbstractBalanceImpl implements IHisBalance, IBalance {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest bankBalanceRequest) {
        // Read once before the loop and passed to every daily send.
        String customID = EBContext.getContext().getCustomID();
        // 每个日期一条余额
        List<BalanceInfo> balanceInfos = new ArrayList<BalanceInfo>(1);
        // One try covers every day, so a failure on any day drops the balances already collected
        // and surfaces as a single wrapped exception.
        try {
            // 准备请求参数
            BankAcnt acnt = bankBalanceRequest.getAcnt();
            // 渠道编号
            String canal = RequestContextUtils.getBankParameterValue(BxwOpaMetaDataImpl.CANAL);
            // APP申请编号
            String appID = RequestContextUtils.getBankParameterValue(BxwOpaMetaDataImpl.APP_ID);
            // 查询执行日期(历史用)
            LocalDate startDate = bankBalanceRequest.getStartDate();
            // One request is sent per day, with both ends included. A day before today is a
            // history day; today gets the current balance. Start after end returns an empty list.
            // A null date fails and is wrapped by the catch.
            LocalDate endDate = bankBalanceRequest.getEndDate();
            // 遍历时间
            while (!startDate.isAfter(endDate)) {
                // A new request object is built each day, so a bal_date set for a past day is
                // never carried into today's request.
                QueryBalanceInfo queryBalanceInfo = new QueryBalanceInfo();
                // The interface version is fixed at "1.0" for every request.
                queryBalanceInfo.setVersion("1.0");
                // The channel number from bank parameters is sent as mcht_no.
                queryBalanceInfo.setMcht_no(canal);
                queryBalanceInfo.setAcct_no(acnt.getAccNo());
                // 历史查询，传入bal_date
                boolean history = startDate.isBefore(LocalDate.now());
                // now() is read on every pass. Example: a range from yesterday to today sends
                // bal_date for yesterday and reads his_avail_bal. Today gets no bal_date and reads
                // cur_avail_bal. A future date is also treated as not history.
                if (history) {
                    // BASIC_ISO_DATE gives yyyyMMdd with no separators. It is sent for every day
                    // before today.
                    queryBalanceInfo.setBal_date(startDate.format(DateTimeFormatter.BASIC_ISO_DATE));
                }
                queryBalanceInfo.setAppId(appID);
                // The response is checked for transport success before its data is read.
                XWBResponse response = XWUtil.send(queryBalanceInfo, customID);
                // 异常
                if (!response.isSuccess()) {
                    // Thrown inside the try, so the catch rewraps it and keeps it as the cause.
                    throw EBExceiptionUtil.serviceException(response.getResponseMessage());
                }
                // 解析返回结果
                JSONObject data = response.getData();
                // Compared below against "0" ignoring case; a missing deal_result is null, fails
                // the comparison and throws.
                String deal_result = data.getString("deal_result");
                String return_message = data.getString("return_message");
                // 非成功
                if (!"0".equalsIgnoreCase(deal_result)) {
                    // The bank's return_message fills the %s of the localized template.
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额出错,银行返回信息：%s",
                            "BalanceImpl_0", "ebg-aqap-banks-bxw-opa", new Object[0]),
                            return_message));
                }
                // 解析余额
                String cur_avail_bal = data.getString("cur_avail_bal");
                // Both balances are read every day, though only one is used, depending on history.
                String his_avail_bal = data.getString("his_avail_bal");
                // 生成一个balanceInfo
                BalanceInfo balanceInfo = new BalanceInfo();
                // 账户信息，包括银行id，账户信息等
                balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
                // 币种
                balanceInfo.setBankCurrency(bankBalanceRequest.getCurrency());
                // 查当前余额
                if (!history) {
                    // A missing or non-numeric value makes the BigDecimal constructor throw, and
                    // the catch rewraps that exception.
                    balanceInfo.setCurrentBalance(new BigDecimal(cur_avail_bal));
                }
                // 查历史余额
                else {
                    balanceInfo.setCurrentBalance(new BigDecimal(his_avail_bal));
                }
                // 余额日期
                balanceInfo.setBalanceDateTime(startDate.atTime(0, 0, 0));
                // add
                balanceInfos.add(balanceInfo);
                // Advancing by one day is what ends the loop once startDate passes endDate.
                startDate = startDate.plusDays(1L);
            }
            /**
            * 组装返回包
            */
            return new EBBankBalanceResponse(balanceInfos);
        } catch (Exception e) {
            // The original exception is passed as the cause, so the bank or parse error stays
            // reachable behind the generic message.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务处理过程出现异常。",
                    "BalanceImpl_1", "ebg-aqap-banks-bxw-opa", new Object[0]), e);
        }
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String s) {
        return null;
    }

    @Override
    public LocalDate limitDate() {
        /**
         * 历史查询时，可以查询的日期限制，输入为当前日期，输出为可查询的最早的日期
         */
        return null;
    }

    @Override
    public String getDeveloper() {
        /**
         * 开发者
         */
        return null;
    }

    /**
     * Fixed business code used to identify this service.
     */
    @Override
    public String getBizCode() {
        /**
         * 业务编码
         */
        return "queryBalance";
    }

    @Override
    public String getBizDesc() {
        /**
         * 业务描述信息
         */
        return null;
    }

    @Override
    public boolean async() {
        /**
         * 实现接口响应时设置返回值true，不响应时设置为false
         */
        return false;
    }
}
