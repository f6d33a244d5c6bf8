/*
 * Handles historical balance queries, business code 2203, through the same servlet endpoint as the
 * current balance query. pack and parse use the history variants in BeaPacker and BeaParser, and
 * configFactory sets the URI and the XML Content-Type after the base setup.
 */
package kd.ebg.aqap.banks.bea.dc.balance;

import java.time.LocalDate;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bea.dc.utils.BeaPacker;
import kd.ebg.aqap.banks.bea.dc.utils.BeaParser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    @Override
    public String pack(BankBalanceRequest request) {
        return BeaPacker.packHisBalance(request);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        return BeaParser.parseHisBalance(request, responseStr);
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "kingdee";
    }

    @Override
    public String getBizCode() {
        return "2203";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户历史余额查询2203", "HisBalanceImpl_0", "ebg-aqap-banks-bea-dc");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Base setup runs first, so the URI and header set here take its place. The charset in
        // Content-Type comes from the request context, not from a value fixed in this class.
        super.configFactory(factory);

        factory.setUri("/bcdlserver/bcdlserverServlet");
        factory.setHttpHeader("Content-Type", "application/xml;charset=" + RequestContextUtils.getCharset());
    }
}
