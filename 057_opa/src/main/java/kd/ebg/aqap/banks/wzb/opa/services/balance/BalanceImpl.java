/*
 * Queries one account's balance. pack sends the account number and currency as
 * account.balance.query, and parse checks that the answer is for the same account before building
 * a single BalanceInfo from it.
 */
package kd.ebg.aqap.banks.wzb.opa.services.balance;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.services.WzbOpaHelper;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 账户余额查询（account.balance.query）。
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    /**
     * getBizCode supplies the api name, so the same string names the request in the envelope and
     * in the signed text.
     */
    @Override
    public String pack(BankBalanceRequest request) {
        JSONObject biz = new JSONObject(true);
        biz.put("acctNo", request.getAcnt().getAccNo());
        biz.put("currency", request.getBankCurrency());
        return WzbOpaHelper.pack(getBizCode(), biz);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String response) {
        // success has already verified and decrypted the answer; it throws for any code other than
        // 000000, with 余额查询 as the leading text.
        JSONObject biz = WzbOpaHelper.success(response, getBizDesc());
        // An answer for another account, or one with no acctNo, fails the call instead of
        // recording a balance on the wrong account.
        if (!request.getAcnt().getAccNo().equals(biz.getString("acctNo"))) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的账号与请求账号不一致。", "BalanceImpl_0", "ebg-aqap-banks-wzb-opa"));
        }
        BalanceInfo info = new BalanceInfo();
        info.setBankAcnt(request.getAcnt());
        info.setBankCurrency(request.getBankCurrency());
        // The time of parsing is used as the balance time.
        info.setBalanceDateTime(LocalDateTime.now());
        // balance is required; when it is absent, new BigDecimal throws and no balance is
        // returned.
        info.setCurrentBalance(new BigDecimal(biz.getString("balance")));
        // The available balance is optional and stays unset when it is absent or empty.
        if (!StringUtils.isEmpty(biz.getString("availBalance"))) {
            info.setAvailableBalance(new BigDecimal(biz.getString("availBalance")));
        }
        return new EBBankBalanceResponse(Lists.newArrayList(info));
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        WzbOpaHelper.configFactory(factory);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "account.balance.query";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额查询", "BalanceImpl_1", "ebg-aqap-banks-wzb-opa");
    }
}
