/*
 * Queries today's balance for every account in a request, making one bank call per account and
 * merging the results into a single response. balance() reuses the one request object, setting
 * each account on its header in turn before calling the inherited doBiz. pack builds the outgoing
 * parameters from the request's current account, and parse maps the reply to one BalanceInfo.
 * parse rejects a reply whose code is "false" or whose account number differs from the one
 * requested.
 */
package kd.ebg.aqap.banks.cmbc.opa.services.balance;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.opa.Constants;
import kd.ebg.aqap.banks.cmbc.opa.utils.CMBCBankResponse;
import kd.ebg.aqap.banks.cmbc.opa.utils.CmbcPacker;
import kd.ebg.aqap.banks.cmbc.opa.utils.CmbcParser;
import kd.ebg.aqap.banks.cmbc.opa.utils.CmbcRequest;
import kd.ebg.aqap.banks.cmbc.opa.utils.OpenIDUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * @Description 开放平台当日余额查询
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    private static final EBGLogger LOGGER = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest bankBalanceRequest) {
        List<BankAcnt> bankAcntList = bankBalanceRequest.getBankAcntList();
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<>();
        for (BankAcnt bankAcnt : bankAcntList) {
            try {
                // The same request object is reused, so its account is replaced on each pass; pack
                // and parse read the account from this request.
                bankBalanceRequest.getHeader().setAcnt(bankAcnt);
                EBBankBalanceResponse response = doBiz(bankBalanceRequest);
                balanceInfos.addAll(response.getBalances());
            } catch (EBServiceException e) {
                // Only EBServiceException is caught here. The first failing account ends the whole
                // query, and balances already collected are dropped. The bank's message is wrapped
                // in a localized text.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询今日余额，银行返回错误：%s", "TodayBalanceImpl_5", "ebg-aqap-banks-cmbc-opa", new Object[0]), e.getMessage()));
            }
        }
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    /**
     * 服务接口:account.transinfo.balance_query
     * 交易名:当日余额查询
     */
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        CmbcRequest cmbcRequest = new CmbcRequest(Constants.METHOD_BALANCE);
        Map<String, Object> busiParamMap = new HashMap<>();
        busiParamMap.put("acct_no", bankBalanceRequest.getAcnt().getAccNo());
        // The end date, not the start date, is sent as date_from, written as eight digits of year,
        // month and day.
        busiParamMap.put("date_from", bankBalanceRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // 服务组配置
        busiParamMap.put("service_group", BankBusinessConfig.getCmbcServiceGroup());
        // The open id is looked up from the account number rather than taken from configuration.
        busiParamMap.put("open_id", OpenIDUtil.getOpenId(bankBalanceRequest.getAcnt().getAccNo()));
        cmbcRequest.setBusiParamMap(busiParamMap);
        return CmbcPacker.prepareParams(cmbcRequest);
    }

    /**
     * 服务接口:account.transinfo.balance_query
     * 交易名:当日余额查询
     */
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        Map<String, Object> responseMap = JSON.parseObject(responseStr, Map.class);
        // 返回信息
        CMBCBankResponse bankResponse = CmbcParser.getBankResponse(responseMap);
        // Only the exact string "false" counts as failure; a null or any other code falls through
        // to parsing.
        if ("false".equals(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(bankResponse.getResponseMessage());
        }

        JSONObject busiJson = JSON.parseObject(bankResponse.getResponseBusi());
        // 核对账号
        BankAcnt bankAcnt = bankBalanceRequest.getAcnt();
        String accountNo = busiJson.getString("acct_no");
        // If the reply has no acct_no, accountNo is null and this check throws, so a reply without
        // an account number never yields a balance.
        if (!bankAcnt.getAccNo().equals(accountNo)) {
            throw EBExceiptionUtil.serviceException((String.format(ResManager.loadKDString("请求账号[%1$s]与返回账号[%2$s]不一致。", "TodayBalanceImpl_6", "ebg-aqap-banks-cmbc-opa", new Object[0]), bankAcnt.getAccNo(), accountNo)));
        }
        List<BalanceInfo> balanceList = new ArrayList<>();
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(bankAcnt);
        // balance maps to the current balance and avl_bal to the available balance; fastjson
        // returns null for a missing field, so that balance stays null.
        balanceInfo.setCurrentBalance(busiJson.getBigDecimal("balance"));
        balanceInfo.setAvailableBalance(busiJson.getBigDecimal("avl_bal"));
        // The currency comes from the request, not from the bank reply.
        balanceInfo.setBankCurrency(bankBalanceRequest.getBankCurrency());
        balanceList.add(balanceInfo);
        return new EBBankBalanceResponse(balanceList);
    }

    @Override
    public String getDeveloper() {
        return "kylin";
    }

    @Override
    public String getBizCode() {
        return "query_balance";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日余额查询", "TodayBalanceImpl_4", "ebg-aqap-banks-cmbc-opa", new Object[0]);
    }
}
