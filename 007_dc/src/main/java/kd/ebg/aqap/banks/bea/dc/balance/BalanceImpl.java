/*
 * Handles current-account balance queries, business code 2204. The framework configures the HTTP
 * connection here, then calls pack to build the request through BeaPacker and parse to turn the
 * bank's reply into a balance response through BeaParser.
 */
package kd.ebg.aqap.banks.bea.dc.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bea.dc.utils.BeaPacker;
import kd.ebg.aqap.banks.bea.dc.utils.BeaParser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    @Override
    public String getDeveloper() {
        return "kingdee";
    }

    @Override
    public String getBizCode() {
        return "2204";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("活期余额查询(2204)", "BalanceImpl_0", "ebg-aqap-banks-bea-dc");
    }

    @Override
    public boolean match(BankBalanceRequest bankBalanceRequest) {
        // Accepts every balance request, with no filter on account or currency.
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base settings are applied first, so the URI and Content-Type set below take their
        // place. The header's charset is read from the request context on each call, not fixed in
        // this class.
        super.configFactory(factory);

        factory.setUri("/bcdlserver/bcdlserverServlet");
        factory.setHttpHeader("Content-Type", "application/xml;charset=" + RequestContextUtils.getCharset());
    }

    @Override
    public String pack(BankBalanceRequest request) {
        return BeaPacker.packBalance(request);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        return BeaParser.parseBalance(request, responseStr);
    }
}
