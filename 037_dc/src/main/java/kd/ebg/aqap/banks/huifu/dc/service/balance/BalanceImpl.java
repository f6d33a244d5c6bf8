/*
 * Queries account balances over a date range one day at a time. `balance` walks from the request's
 * start date to its end date and hands `doBiz` the same request, with its start date moved to each
 * day in turn. `pack` builds a signed JSON body holding only that day, a fresh sequence number and
 * the `hfId` bank parameter. `parse` verifies the reply and picks out the entry for the requested
 * account. `hisBalance` reuses the same day loop.
 */
package kd.ebg.aqap.banks.huifu.dc.service.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.huifu.dc.service.Crypto;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance, IHisBalance {
    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        List<BalanceInfo> balanceInfos = new ArrayList<>(1);
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();

        while (!startDate.isAfter(endDate)) {
            request.setStartDate(startDate);
            EBBankBalanceResponse resp = doBiz(request);
            balanceInfos.addAll(resp.getBalances());
            startDate = startDate.plusDays(1); // 处理完当前一天, 继续处理后一天;
        }
        return new EBBankBalanceResponse(balanceInfos);
    }

    @Override
    public EBBankBalanceResponse hisBalance(BankBalanceRequest request) {
        // Historical queries need no separate path, because `balance` already splits any range
        // into single days.
        return this.balance(request);
    }


    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        JSONObject req = new JSONObject();
        req.put("sys_id", "");
        req.put("product_id", "");

        JSONObject data = new JSONObject();
        data.put("req_date", bankBalanceRequest.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        data.put("req_seq_id", Sequence.gen18Sequence());
        data.put("huifu_id", RequestContextUtils.getBankParameterValue("hfId"));

        // Signing gets a clone of `data`, so the map placed in the request stays as built whatever
        // `Crypto.sign` does with its argument.
        String sign = Crypto.sign(data.clone());
        req.put("data", data);
        req.put("sign", sign);

        return req.toJSONString();
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseData) {
        JSONObject resp = Crypto.verify(responseData);
        BankAcnt acnt = bankBalanceRequest.getAcnt();
        JSONArray acctInfo_list = resp.getJSONArray("acctInfo_list");
        boolean exist = false;
        BalanceInfo balanceInfo = new BalanceInfo();
        // Every entry is scanned with no early exit, so if several share the account number
        // (ignoring case), the last one's values remain in the single `BalanceInfo`.
        for (int i = 0; i < acctInfo_list.size(); i++) {
            JSONObject acctInfo = acctInfo_list.getJSONObject(i);
            String acct_id = acctInfo.getString("acct_id");
            if (acct_id.equalsIgnoreCase(acnt.getAccNo())) {
                exist = true;
                balanceInfo.setBankAcnt(acnt);
                balanceInfo.setCurrentBalance(acctInfo.getBigDecimal("balance_amt"));
                balanceInfo.setAvailableBalance(acctInfo.getBigDecimal("avl_bal"));
                // The balance is stamped at midnight of the queried day, not with any time from
                // the reply.
                balanceInfo.setBalanceDateTime(bankBalanceRequest.getStartDate().atTime(0, 0, 0));
                balanceInfo.setBankCurrency(bankBalanceRequest.getCurrency());
            }
        }
        // Reached when no entry matches the account, including when the list is empty.
        if (!exist) throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未返回待查账户号的余额信息。", "BalanceImpl_0", "ebg-aqap-banks-huifu-dc", new Object[0]));
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String getDeveloper() {
        // This is the same path that `configFactory` sets as the URI.
        return "/v2/trade/acctpayment/balance/query";
    }

    @Override
    public String getBizCode() {
        return "null";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/v2/trade/acctpayment/balance/query");
    }


    @Override
    public boolean async() {
        return false;
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }
}
