package kd.ebg.aqap.banks.cib.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.cexim.Ledger;
import stubs.banks.cib.CibDcStandIn;

/** A CIB_DC fixed account answered over two pages gets the one balance BalanceImpl.doBizWithPage merges. */
class CibDcRoutingTest {

    static final String CUSTOM = "route-cib", LOGIN = "T18339", FIXED = "117010100100000099";
    static CibDcStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new CibDcStandIn();
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "CIB_DC", bank.port(), "HTTP", "GBK");
        String[][] props = {{"CID", "1100343164"}, {"OpNo", "OP0001"}, {"pwd", "pw0001"}, {"charset", "GBK"}};
        for (String[] p : props) {
            EBTestSupport.saveBankProperty(LOGIN, p[0], p[1], null);
        }
        EBTestSupport.saveAccount(FIXED, "Route Fujian", "CNY", CUSTOM, "CIB_DC", LOGIN);
        EBTestSupport.saveBankProperty(LOGIN, "bank_accType", "fixed", FIXED);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    @Test
    void fixedAccountPagesMergeIntoOneBalance() {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(EBTestSupport.header(CUSTOM, "balance", null, FIXED, "CNY"));
        List<BalanceInfo> balances = EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
        assertEquals(1, balances.size());
        BigDecimal opening = Ledger.opening(FIXED);
        assertEquals(0, opening.divide(new BigDecimal(2)).add(opening.divide(new BigDecimal(4))).compareTo(balances.get(0).getCurrentBalance()));
    }
}
