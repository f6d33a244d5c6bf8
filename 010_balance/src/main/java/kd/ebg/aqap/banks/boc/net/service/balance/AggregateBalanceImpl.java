package kd.ebg.aqap.banks.boc.net.service.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.BankBusinessConfig;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;

/**
 * Today's balance of an aggregator account (marked per account in the bank properties): the same
 * b2e0005 message as TodayBalanceImpl, which excludes these accounts.
 */
public class AggregateBalanceImpl extends TodayBalanceImpl {

    @Override
    public boolean match(BankBalanceRequest request) {
        return BankBusinessConfig.isAggregatorsAcnt(request.getAcnt().getAccNo());
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("聚合账户今日余额", "AggregateBalanceImpl_0", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
