/*
 * Answers a balance query over the API channel. pack builds the body with
 * HsblMessages.balanceRequest, and doBiz posts it to the URI held in the balanceURI parameter.
 * parse hands the answer text to HsblMessages.balances, which throws on a refusal or on an answer
 * for another account.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.HsblMessages;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

/**
 * 余额查询 through the bank's API (balanceURI), when the channel is "api".
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        // The body is packed before posting; a communication failure surfaces from postApi as a
        // service exception.
        return parse(request, HsblMessages.postApi(HsblMetaDataImpl.balanceURI, pack(request)));
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // Selected only while BankBusinessConfig.isApiChannel() holds, that is, while the channel
        // property is anything but front.
        return BankBusinessConfig.isApiChannel();
    }

    @Override
    public String pack(BankBalanceRequest request) {
        return HsblMessages.balanceRequest(request);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String response) {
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
        return ResManager.loadKDString("API余额查询", "BalanceImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
