/*
 * Answers a balance query over the front channel. match accepts a request only when
 * BankBusinessConfig.isApiChannel() is false. configFactory points the connection at
 * HsblMetaDataImpl.balanceURI, pack builds the body with HsblMessages.balanceRequest, and parse
 * wraps the list from HsblMessages.balances in an EBBankBalanceResponse.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.HsblMessages;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 余额查询 through the front machine of the bank login (same message as the API), when the
 * channel is "front".
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public void configFactory(ConnectionFactory factory) {
        HsblMessages.configFactory(factory, HsblMetaDataImpl.balanceURI);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // The choice rests on the login's channel setting alone; none of the request's own fields
        // is looked at.
        return !BankBusinessConfig.isApiChannel();
    }

    @Override
    public String pack(BankBalanceRequest request) {
        return HsblMessages.balanceRequest(request);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String response) {
        // Reading the response text is left to HsblMessages.balances, which also gets the request;
        // this method only wraps what it returns.
        return new EBBankBalanceResponse(HsblMessages.balances(request, response));
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "balances";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("前置机余额查询", "BalanceImpl_1", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
