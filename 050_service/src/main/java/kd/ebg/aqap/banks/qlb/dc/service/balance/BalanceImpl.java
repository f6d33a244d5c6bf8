/*
 * Balance query service for transaction CBE001. The framework supplies the request: pack builds a
 * signed request through BalancePakcer, configFactory points the connection at the bank's request
 * servlet, and parse passes the reply text to BalanceParser. The class keeps no state of its own.
 */
package kd.ebg.aqap.banks.qlb.dc.service.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    public String getDeveloper() {
        return "devuser";
    }

    public String getBizCode() {
        return "CBE001";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("余额查询", "BalanceImpl_0", "ebg-aqap-banks-qlb-dc", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceRequest bankBalanceRequest) {
        // Returns false for every request, whatever it contains.
        return false;
    }

    public String pack(BankBalanceRequest bankBalanceRequest) {
        return BalancePakcer.packTodayBalance(bankBalanceRequest);
    }

    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String response) {
        return BalanceParser.parseTodayBalance(bankBalanceRequest, response);
    }

    public void configFactory(ConnectionFactory factory) {
        // Detail queries set this same servlet path, so both services send to one endpoint.
        factory.setUri("/yqbank/APIQLReqServlet");
    }
}
