package kd.ebg.aqap.banks.boc.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.boc.BocB2eStandIn;

/** BOC_NET accounts asked together each go to the class whose match accepts them. */
class BocNetRoutingTest {

    static final String CUSTOM = "t-bocnet-r", LOGIN = "t-bocnet-route", ORD = "8206999900011", FIXED = "8206999900015";
    static BocB2eStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new BocB2eStandIn();
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "BOC_NET", bank.port(), "HTTP");
        EBTestSupport.saveAccount(ORD, "BOC Test Co.", "CNY", CUSTOM, "BOC_NET", LOGIN);
        EBTestSupport.saveAccount(FIXED, "BOC Test Co.", "CNY", CUSTOM, "BOC_NET", LOGIN);
        EBTestSupport.saveBankProperty(LOGIN, "bank_accType", "fixed", FIXED);
        EBTestSupport.saveBankProperty(LOGIN, "custid", "C" + LOGIN, null);
        EBTestSupport.saveBankProperty(LOGIN, "cusopr", "OP1", null);
        EBTestSupport.saveBankProperty(LOGIN, "oprpwd", "secret", null);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BalanceInfo balanceOf(String accNo, String... accNos) {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(EBTestSupport.header(CUSTOM, "balance", null, accNos[0], "CNY"));
        request.getBody().getAccNos().addAll(List.of(accNos));
        return EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances().stream()
                .filter(b -> accNo.equals(b.getBankAcnt().getAccNo())).findFirst().orElseThrow();
    }

    @Test
    void fixedAccountWithOrdinaryOneGetsFixedBalanceWhileBatchIsOff() {
        assertEquals(balanceOf(FIXED, FIXED).getCurrentBalance(), balanceOf(FIXED, ORD, FIXED).getCurrentBalance());
    }
}
